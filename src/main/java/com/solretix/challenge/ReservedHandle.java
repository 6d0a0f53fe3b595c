package com.solretix.challenge;

/** A handle slot that AppIdentity keeps and never fills. */
public final class ReservedHandle {
}
