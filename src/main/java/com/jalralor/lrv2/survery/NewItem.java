/*
 * An Answer type that adds no fields or behaviour of its own.
 */
package com.jalralor.lrv2.survery;

public class NewItem extends Answer {
}
