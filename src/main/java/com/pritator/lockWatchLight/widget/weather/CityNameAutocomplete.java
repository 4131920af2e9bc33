package com.pritator.lockWatchLight.widget.weather;

/**
 * Platzhalter für die Autovervollständigung von Ortsnamen.
 */
public class CityNameAutocomplete {
}
