/*
 * Declares an empty class with no fields or methods.
 */
package com.talnovex.CleanSpirit.module.PayReward.bean;

public class PayOkEvent {
}
