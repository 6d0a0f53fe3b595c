package com.ralrano.rn.payment.eventbus

/** Asks the open payment page to close. */
class FinishActivityEvent
