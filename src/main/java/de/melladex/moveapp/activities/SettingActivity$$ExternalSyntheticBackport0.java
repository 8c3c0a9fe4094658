/*
 * Declares an empty final class with no fields or methods.
 */
package de.melladex.moveapp.activities;

public final class SettingActivity$$ExternalSyntheticBackport0 {
}
