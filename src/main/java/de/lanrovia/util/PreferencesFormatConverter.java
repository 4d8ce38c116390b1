/*
 * Declares the hooks by which Preferences picks a converter, first by target, then by source,
 * before calling convert.
 */
package de.lanrovia.util;

/**
 * Format converter for Preferences objects.
 */
public interface PreferencesFormatConverter
{
  public boolean acceptsSource (String pFormatType, int pFormatVersion);
  public boolean acceptsTarget (String pFormatType, int pFormatVersion);
  public Preferences convert (Preferences pSourcePrefs, String pTargetFormatType, int pTargetFormatVersion);
}
