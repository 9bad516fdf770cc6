/*
 * Contract for turning text into a BitMatrix of a given format and size, with optional hints,
 * throwing WriterException on failure.
 */
package encode;

import java.util.Map;

import matrix.BitMatrix;

public interface Writer {
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                         Map<EncodeHintType, ?> hints) throws WriterException;
}
