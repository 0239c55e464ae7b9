/*
 * Holds the single shared ReportInfo, which is created when this class is first loaded.
 */
package com.zaldenex.data;

class InstanceHolder {

    public static final ReportInfo instance = new ReportInfo();
}
