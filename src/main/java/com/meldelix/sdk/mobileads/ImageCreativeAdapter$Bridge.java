package com.meldelix.sdk.mobileads;
