/*
 * Lists the encryption choices: none, ZIP standard, its strong variant, and AES.
 */
package max;

public enum EncryptionMethod {
    NONE,
    ZIP_STANDARD,
    ZIP_STANDARD_VARIANT_STRONG,
    AES;
}
