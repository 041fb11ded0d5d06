/*
 * Names the two stores an install can come from; AppSku pairs each of its builds with one.
 */
package com.meldelix.draw2.app;

public enum SomethingApplication$InstallationSource { GooglePlay, Amazon };
