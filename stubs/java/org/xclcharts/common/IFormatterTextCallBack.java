// Small stand-in for the XCL-Charts library, written from the project's callers.
package org.xclcharts.common;

/**
 * Turns an axis value, given as text, into the label drawn for it.
 */
public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
