package com.meldelix.core;

public final class R {}
