package com.pritator.lockWatchLight.core;

/**
 * Placeholder for the gyroscope sensor that UtilityManager keeps a field of.
 */
public class GyroSensor {
}
