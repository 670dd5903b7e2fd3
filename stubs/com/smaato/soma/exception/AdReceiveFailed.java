// Stand-in for the Smaato SDK's AdReceiveFailed: thrown by a listener that cannot take a banner.
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
}
