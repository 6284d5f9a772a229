/*
 * Declares the public class ScanExpense, with no fields or methods.
 */
package com.melleria.numr.scanreceipt;

public class ScanExpense {

}
