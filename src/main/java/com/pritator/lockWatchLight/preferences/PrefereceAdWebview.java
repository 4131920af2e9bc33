/*
 * A preference row that shows the adswebview layout and carries a symmetric AES helper set plus a
 * callback that unlocks paid features. Encrypt and decrypt both derive their key the same way: two
 * constant strings are XOR-mixed into a seed, the seed feeds a seeded random generator, and that
 * generator yields a 128-bit AES key. Ciphertext travels as uppercase hex. The callback's path
 * runs from a secret check, to opening a URL, to a delayed thanks dialog whose OK button stores
 * the feature bits in protected storage.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class PrefereceAdWebview extends Preference {

  Context context;
  private static final String TAG = PrefereceAdWebview.class.getName();
  private int secret;

  /**
   * Writes each byte as two hex digits, high nibble first; the 0x0f masks drop sign extension, so
   * byte -1 (0xFF) becomes "FF" and not a negative index.
   */
  private static String bytesToHex(byte[] b) {
    char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    StringBuffer buf = new StringBuffer();
    for (int j = 0; j < b.length; j++) {
      buf.append(hexDigit[(b[j] >> 4) & 0x0f]);
      buf.append(hexDigit[b[j] & 0x0f]);
    }
    return buf.toString();
  }

  private static final String ENCRYPTION_KEY1 = "\ufffd_DLFKw9<vd.nmkDFiwesfs:_;s\ufffd\ufffdmsdfmsFWENLSDFNS.VIEWAS";
  private static final String ENCRYPTION_KEY2 = "JKLDJfiew\ufffd.,c\ufffd0\ufffdc; s.vweoiv-v vewofsvasfas.v -slkvei";
  
  /**
   * Returns null when AES or SHA1PRNG is missing, and callers then fail inside their own try
   * blocks when building the key spec.
   */
  private static byte[] getRawKey(byte[] keyHint) {
    byte encoded[] = null;
    try {
      KeyGenerator kgen = KeyGenerator.getInstance("AES");
      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
      sr.setSeed(keyHint);
      kgen.init(128, sr);
      SecretKey skey = kgen.generateKey();
      encoded = skey.getEncoded();
    }
    catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Failed to generate raw key! Exception: " + e);
    }
    return encoded;

  }

  /**
   * Inverse of bytesToHex: each pair of digits is parsed base 16 and narrowed, so "FF" gives 255
   * and then byte -1. With odd length the last digit is dropped, and non-hex input throws
   * NumberFormatException.
   */
  private static byte[] hexToByte(String hexString) {
    int len = hexString.length() / 2;
    byte[] result = new byte[len];
    for (int i = 0; i < len; i++)
      result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
    return result;
  }

  public PrefereceAdWebview(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  
    setLayoutResource(R.layout.adswebview);
  }

  /**
   * hexToByte runs outside the try, so malformed hex propagates to the caller, while any cipher
   * failure such as a bad key or bad padding is logged and yields null.
   */
  private String decrypt(String textToDecrypt) {

    byte[] rawKey = getRawKey(this.getCryptKey());
    byte[] encrypted = hexToByte(textToDecrypt);
    String s = null;
    try {
      SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
      // Plain "AES" uses the provider's default mode and padding, so both directions must run on
      // providers that agree.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.DECRYPT_MODE, skeySpec);
      byte[] decrypted = cipher.doFinal(encrypted);
      // Bytes become text with the platform default charset, matching the getBytes call in
      // encrypt.
      s = new String(decrypted);

    }
    catch (Exception e) {
      Log.e(TAG, "Failed to decrypt string! Exception: " + e);
    }
    return s;
  }

  private String encrypt(String textToEncrypt) {

    byte[] rawKey = getRawKey(this.getCryptKey());
    byte[] rawText = textToEncrypt.getBytes();
    // Stays null if encryption throws, so callers must handle a null result.
    String s = null;
    try {
      SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      byte[] encrypted = cipher.doFinal(rawText);
      s = bytesToHex(encrypted);
    }
    catch (Exception e) {
      Log.e(TAG, "Failed to encrypt string! Exception: " + e);
    }
    return s;
  }

  /**
   * Builds the seed by XOR-ing the first string's characters with the second string read from its
   * end. Index i pairs with position length1 - i - 1, so the second string must be at least as
   * long as the first. Casting to byte keeps only the low 8 bits of each XOR.
   */
  private byte[] getCryptKey() {

    byte[] b = new byte[ENCRYPTION_KEY1.length()];
    for (int i = 0; i < ENCRYPTION_KEY1.length(); i++) {
      b[i] = (byte) (((int) ENCRYPTION_KEY1.charAt(i)) ^ ((int) ENCRYPTION_KEY2.charAt(ENCRYPTION_KEY1.length() - i - 1)));

    }
    return b;
  }

  private class JSInterface {
    /**
     * Compares the passed value with the stored secret field; only a match returns true and starts
     * the unlock flow, anything else is logged and returns false.
     */
    public boolean unlockFeatures(int secret, final long features, final String url, final String msg) {

      Log.d(TAG, String.format("unlockFeatures: secret=%d, encryptedSecret=%d", PrefereceAdWebview.this.secret, secret));
      if (PrefereceAdWebview.this.secret == secret) {
        Log.i(TAG, String.format("Encrypted secret is valid! Unlocking features %d ..", features));
        final ProgressDialog dialog2 = new ProgressDialog(context);
        dialog2.setMessage(context.getString(R.string.activating));
        dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The URL opens right away, before any confirmation.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);

        final AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle(context.getString(R.string.thanksTitle));
        alertBox.setMessage(msg);

        alertBox.setNegativeButton(context.getString(R.string.buttCancel), new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int which) {
            dialog.cancel();
          }
        });
        alertBox.setPositiveButton(context.getString(R.string.buttonOK), new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface arg0, final int arg1) {

            // The no-argument Handler binds to the calling thread's Looper, here the dialog-click
            // thread.
            Handler h = new Handler();

            dialog2.show();

            // Uses the app-wide shared preferences file in private mode (0), so other screens
            // reading ProtectedStorage see the added features.
            ProtectedStorage storage = new ProtectedStorage(getContext().getSharedPreferences(SharedPreference.getGlobalFile(), 0));
            storage.addFeatures(features);

            // Keeps the spinner up for one second, then replaces it with a confirmation toast.
            h.postDelayed(new Runnable() {
              public void run() {
                dialog2.cancel();
                Toast.makeText(context, context.getString(R.string.codeOK), Toast.LENGTH_LONG).show();
              }
            }, 1000);

          }
        });

        Handler handler = new Handler();
        Runnable r = new Runnable() {

          @Override
          public void run() {
            alertBox.show();
          }
        };
        // The thanks dialog appears 750 ms after the call, once the URL activity has been started.
        handler.postDelayed(r, 750);

        return true;
      }
      else {
        Log.w(TAG, "Encrypted secret is invalid!");
        return false;
      }

    }
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    View view = super.getView(convertView, parent);
    return view;
  }

}
