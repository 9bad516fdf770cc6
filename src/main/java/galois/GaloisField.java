package galois;

/**
 * <p>
 * This class contains utility methods for performing mathematical operations over
 * the Galois Fields. Operations use a given primitive polynomial in calculations.
 * </p>
 */
public final class GaloisField {

    /**
     * <p>
     * GF(64) with primitive polynomial 0x43
     * </p>
     */
    public static final GaloisField AZTEC_DATA_6;

    /**
     * <p>
     * GF(256) with primitive polynomial 0x11D
     * </p>
     */
    public static final GaloisField QR_CODE_FIELD_256;

    // Only two of the fields built here are kept.
    static {
        new GaloisField(0x1069, 4096, 1);
        new GaloisField(0x409, 1024, 1);
        AZTEC_DATA_6 = new GaloisField(0x43, 64, 1);
        new GaloisField(0x13, 16, 1);
        QR_CODE_FIELD_256 = new GaloisField(0x011D, 256, 0);
        new GaloisField(0x12D, 256, 1);
    }

    private final int primitivePoly;
    private final int size;
    private final int startIndex;
    private final int[] expTable;
    private final int[] logTable;
    private final GaloisPolynomial zero;

    /**
     * <p>
     * Creates a representation of GF(size) using the given primitive polynomial.
     * </p>
     *
     * @param primitivePoly primitive polynomial as a bit mask
     * @param size          GF(size)
     * @param startIndex    start index returned by {@link #getStartIndex()}
     */
    public GaloisField(final int primitivePoly,
               final int size,
               final int startIndex) {
        this.primitivePoly = primitivePoly;
        this.size = size;
        this.startIndex = startIndex;
        expTable = new int[size];
        logTable = new int[size];
        // Each step multiplies by alpha = 2. When the value reaches size, XOR with the primitive
        // polynomial reduces it and the mask keeps it below size. For example, in GF(16) with
        // 0x13, 8 << 1 = 16, and 16 ^ 0x13 = 3.
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1; // we're assuming the generator alpha is 2
            if (x >= size) {
                x ^= primitivePoly;
                x &= size - 1;
            }
        }
        // With a primitive polynomial, expTable[size-1] is 1 again. The loop stops before it so
        // that logTable[1] stays 0. logTable[0] is never a valid logarithm.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        // Stored so that monomial and getZero can return one shared zero polynomial.
        zero = new GaloisPolynomial(this, new int[]{0});
        new GaloisPolynomial(this, new int[]{1});
    }

    /**
     * <p>
     * Computes the sum or difference of two elements over a Galois Field.
     * Automatically uses XOR operation.
     * </p>
     *
     * @param a first element
     * @param b second element of the field
     */
    static int add(int a, int b) {
        // Addition and subtraction coincide in characteristic 2.
        return a ^ b;
    }

    /**
     * <p>
     * Creates a monomial.
     * </p>
     *
     * @param degree     of polynomial
     * @param coeff      coefficient; zero yields the zero polynomial
     * @return {@code GaloisPolynomial} of the passed parameters
     */
    GaloisPolynomial monomial(final int degree, final int coeff) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        // A zero coefficient returns the shared zero instead of an array with a zero leading
        // entry.
        if (coeff == 0) {
            return zero;
        }
        // For example, degree 2 with coeff 5 gives the array {5, 0, 0}.
        final int[] coefficients = new int[degree + 1];
        coefficients[0] = coeff;
        return new GaloisPolynomial(this, coefficients);
    }

    /**
     * <p>
     * Returns 2 raised to the given power.
     * </p>
     *
     * @param a power
     * @return {@code 2^a}
     */
    int exp(final int a) {
        // a must lie in 0..size-1; no modular reduction is applied here.
        return expTable[a];
    }

    /**
     * @return start index passed to the constructor
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * @return zero polynomial of this Galois Field
     */
    GaloisPolynomial getZero() {
        return zero;
    }

    /**
     * <p>
     * Returns the inverse of a passed element.
     * </p>
     *
     * @param a non-zero element
     * @return {@code a^(-1)} element, such that {@code a * a^(-1) = 1}
     * @throws ArithmeticException thrown if zero is passed
     */
    int inverse(final int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Since alpha^(size-1) = 1, the inverse exponent is size-1-log(a). For example, in GF(16),
        // log(a) = 3 gives expTable[12].
        return expTable[size - logTable[a] - 1];
    }

    /**
     * <p>
     * Returns the logarithm of a passed element.
     * </p>
     *
     * @param a non-zero element
     * @return log(a), such that log(A * B) = log(A) + log(B)
     * @throws IllegalArgumentException thrown if zero is passed
     */
    int log(final int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        // logTable[0] holds 0, the same as logTable[1], so zero is rejected rather than looked up.
        return logTable[a];
    }

    /**
     * <p>
     * Multiplies two elements of a Galois Field.
     * </p>
     *
     * @param a first element
     * @param b second element
     * @return product of multiplication
     */
    int multiply(final int a, final int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents add modulo size-1, the order of the multiplicative group. Both logs are below
        // size-1, so the sum cannot overflow.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    /**
     * @return the primitive polynomial in hex and the field size
     */
    @Override
    public String toString() {
        return "GF(0x" + Integer.toHexString(primitivePoly) + ',' + size + ')';
    }

}
