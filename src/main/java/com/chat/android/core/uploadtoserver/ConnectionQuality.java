package com.chat.android.core.uploadtoserver;

/**
 * Constants run from worst to best, then UNKNOWN, and ordinal order follows this.
 */
enum ConnectionQuality {
  WORST,
  POOR,
  MODERATE,
  GOOD,
  EXCELLENT,
  UNKNOWN
} // Describes the state of the current downstream network connection
