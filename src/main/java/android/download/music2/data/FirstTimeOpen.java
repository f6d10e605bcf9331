/*
 * Declares an empty class with no fields or methods.
 */
package android.download.music2.data;

public class FirstTimeOpen  {
}
