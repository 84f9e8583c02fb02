/*
 * Holds a number as an int scaled by 256 in raw. The mutators add, addInt, divideBy and multiplyBy
 * change raw in place and return this for chaining. dividedCopy and product leave this unchanged
 * and return a new instance. Comparisons and equality read raw directly.
 */
package unnamed;

// Fixed-point math - Q24.8 format (24 integer bits, 8 fractional bits)
public final class FixedPoint
{

    public int raw;

    public FixedPoint()
    {
        raw = 0;
    }

    public FixedPoint(FixedPoint other)
    {
        raw = other.raw;
    }

    public FixedPoint(int value)
    {
        // Shifting by 8 multiplies by 256, so 3 becomes raw 768; whole values outside about plus
        // or minus 8 million lose their high bits.
        raw = value << 8;
    }

    public final boolean equalTo(FixedPoint other)
    {
        return raw == other.raw;
    }

    public final boolean greaterThan(FixedPoint other)
    {
        return raw > other.raw;
    }

    public final boolean lessThan(FixedPoint other)
    {
        return raw < other.raw;
    }

    public final boolean greaterThanInt(int value)
    {
        // The argument is scaled the same way, so greaterThanInt(1) is true for raw 257 but false
        // for raw 256.
        return raw > (value << 8);
    }

    public final boolean greaterOrEqual(FixedPoint other)
    {
        return raw >= other.raw;
    }

    public final void set(FixedPoint other)
    {
        raw = other.raw;
    }

    public final void setInt(int value)
    {
        raw = value << 8;
    }

    public final FixedPoint add(FixedPoint other)
    {
        raw += other.raw;
        return this;
    }

    public final FixedPoint addInt(int value)
    {
        raw += value << 8;
        return this;
    }

    public final FixedPoint divideBy(int divisor)
    {
        // Integer division truncates toward zero: raw 768 divided by 2 is 384, or 1.5, and a
        // divisor of 0 throws ArithmeticException.
        raw /= divisor;
        return this;
    }

    public final FixedPoint dividedCopy(int divisor)
    {
        FixedPoint result = new FixedPoint();
        result.raw = raw / divisor;
        return result;
    }

    public final FixedPoint multiplyBy(int factor)
    {
        raw *= factor;
        return this;
    }

    public final FixedPoint product(int factor)
    {
        FixedPoint result = new FixedPoint();
        result.raw = raw * factor;
        return result;
    }

    public final int toInt()
    {
        // The arithmetic shift rounds toward negative infinity, so raw -384 (-1.5) yields -2,
        // while divideBy truncates toward zero.
        return raw >> 8;
    }

    // Renders as "I.FFFF" — four fractional digits from the 8 fraction bits.
    public final String toString() {
        int mag = Math.abs(raw);
        String intPart = Integer.toString(mag >> 8);
        // Raw 384: 128 * 10000 >> 8 = 5000, giving "1.5000"; raw -384 gives "-1.5000".
        String fracPart = Integer.toString(((mag & 0xFF) * 10000) >> 8);
        // Pads to four digits: raw 257 gives fraction (1 * 10000) >> 8 = 39, shown as 0039.
        while (fracPart.length() < 4)
            fracPart = "0" + fracPart;
        return (raw < 0 ? "-" : "") + intPart + "." + fracPart;
    }
}
