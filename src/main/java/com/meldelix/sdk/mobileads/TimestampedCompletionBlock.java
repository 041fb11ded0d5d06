/*
 * Adds two package-visible timing fields to a completion block; subclasses still supply the
 * completion itself.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.execution.CompletionBlock;

/**
 * A completion block that also carries how long the call waited for a session (authMs) and how
 * long the server call itself took (callMs), for the reports sent on completion.
 */
abstract class TimestampedCompletionBlock<Result> implements CompletionBlock<Result> {
    long authMs;
    long callMs;
}
