package com.ralrano.rn.payment.api

/** Thrown by AviaPaymentManager.start when appID, accessKey, userToken or the delegate is missing. */
class ParamWrongException : Exception("appID, accessKey, userToken and delegate are required")
