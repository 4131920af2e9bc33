package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

/**
 * Dialog combining the picker view, RGB fields and old/new swatches. OK stores the chosen color as
 * an int under currentKey and repaints the row passed in as colLayout.
 */
public class AJ_ColorPickerPopUp extends AlertDialog {

	Aj_ColorPickerView colorPickerView;
	String currentKey;

	/**
	 * Holds the most recently constructed dialog. Aj_ColorPickerView calls getInstance().updateRGB
	 * on every touch, so it needs this to be set. Before any dialog is built it is null.
	 */
	private static AJ_ColorPickerPopUp singleton = null;
	protected Context c;
	View colLayout;

	public static AJ_ColorPickerPopUp getInstance() {
		return singleton;
	}

	private int red, green, blue;

	private final int oldColor, currentColor;

	private final EditText r, g, b;
	private final Button button;
	private final View newColorLayout, oldColorLayout;
	private final LinearLayout cpLayout;
	private final float d;
	private View layout;

	protected AJ_ColorPickerPopUp(Context context, int currentColor,
			String key, View colLayout) {

		super(context);
		singleton = this;

		// Reference to context of calling object
		c = context;
		this.colLayout = colLayout;
		currentKey = key;
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setTitle(c.getString(R.string.colorPickerTitle));

		// oldColor never changes, so tapping the old swatch always restores the color the dialog
		// opened with.
		this.oldColor = currentColor;
		this.currentColor = currentColor;

		// Inflate the layout
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layout = li.inflate(R.layout.aj_color_picker, null);

		r = (EditText) layout.findViewById(R.id.r);
		g = (EditText) layout.findViewById(R.id.g);
		b = (EditText) layout.findViewById(R.id.b);
		button = (Button) layout.findViewById(R.id.setColor);
		newColorLayout = layout.findViewById(R.id.newColorLayout);
		oldColorLayout = layout.findViewById(R.id.oldColorLayout);
		cpLayout = (LinearLayout) layout.findViewById(R.id.pickerLayout);

		r.setText(Integer.toString(Color.red(currentColor)));
		g.setText(Integer.toString(Color.green(currentColor)));
		b.setText(Integer.toString(Color.blue(currentColor)));

		// Get the density for Dip to Pixel conversion
		d = getContext().getResources().getDisplayMetrics().density;

		// Initialize the colorPickerView
		colorPickerView = new Aj_ColorPickerView(c, new Point((int) (300 * d),
				(int) (240 * d)), currentColor);

		// Add ColorPickerView to Dialog UI
		cpLayout.addView(colorPickerView);

		// Both swatches start equal. Only the new swatch follows later edits, through updateRGB.
		newColorLayout.setBackgroundColor(currentColor);
		oldColorLayout.setBackgroundColor(currentColor);

		/*
		 * When the old color field is clicked, update the ColorPickerView as well
		 * as the RGB EditViews to show the old color chosen.
		 */

		oldColorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				colorPickerView.updateColor(oldColor);
				updateRGB(oldColor);
			}
		});

		/*
		 * When the button "Set" is clicked, update the ColorPickerView as well
		 * as the RGB EditViews to show desired color defined by the RGB number
		 * sequence in the EditViews. Invalid numbers are treated as 0.
		 */

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// An empty or non-numeric field throws, and the catch turns it into 0 for that
					// channel only.
					red = Integer.parseInt(r.getText().toString());
				} catch (Exception e) {
					red = 0;
				}
				try {
					green = Integer.parseInt(g.getText().toString());
				} catch (Exception e) {
					green = 0;
				}
				try {
					blue = Integer.parseInt(b.getText().toString());
				} catch (Exception e) {
					blue = 0;
				}

				// Each channel is kept to 0-255, so that its bits stay out of the others. The view
				// recomputes its pointers from this color, and updateRGB rewrites the fields with
				// the resulting channel values.
				red = Math.max(0, Math.min(255, red));
				green = Math.max(0, Math.min(255, green));
				blue = Math.max(0, Math.min(255, blue));
				colorPickerView.updateColor(Color.rgb(red, green, blue));
				updateRGB(Color.rgb(red, green, blue));
			}
		});

		// Set OK Button
		setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Get all Hex digits including alpha channel
						String fullHexColor = Integer
								.toHexString(colorPickerView.getCurrentColor());
						fullHexColor = fullHexColor.toUpperCase();

						// Offsets assume the 8-digit form "AARRGGBB", which holds for opaque
						// colors. For example 0xFF3366CC gives "FF3366CC", so red "33"=51, green
						// "66"=102, blue "CC"=204.
						String redHexCode = fullHexColor.substring(2, 4);
						String greenHexCode = fullHexColor.substring(4, 6);
						String blueHexCode = fullHexColor.substring(6, 8);

						red = Integer.parseInt(redHexCode, 16);
						green = Integer.parseInt(greenHexCode, 16);
						blue = Integer.parseInt(blueHexCode, 16);

						// Stored before loadConfig so the reload picks up the new value.
						SharedPreference.setInt(c, currentKey,
								colorPickerView.getCurrentColor());

						// reload configuration
						SharedPreference.loadConfig(c);

						// return selected color to widget preference list
						LinearLayout l = (LinearLayout) colLayout
								.findViewById(R.id.coloLayout);
						TextView textSummary = (TextView) colLayout
								.findViewById(R.id.summary);
						// Writes the result back into the preference row that opened the dialog,
						// so it shows without reopening the list.
						l.setBackgroundColor(colorPickerView.getCurrentColor());

						textSummary.setText("(" + red + "," + green + ","
								+ blue + ")");
					}
				});

		// CANCEL button
		setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
				new DialogInterface.OnClickListener() {

					// Nothing is stored on cancel; the preference keeps its previous value.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		setView(layout);
	}

	/**
	 * Called both from this dialog and from the picker view on each touch event.
	 */
	public void updateRGB(int newCol) {

		r.setText(Integer.toString(Color.red(newCol)));
		g.setText(Integer.toString(Color.green(newCol)));
		b.setText(Integer.toString(Color.blue(newCol)));

		// Update the preview of the currently chosen color
		newColorLayout.setBackgroundColor(newCol);
	}

}
