package unnamed;

class AudioFrameDecoder implements Codec {
    // Static configuration constants
    static short blockSize = 240;
    static short bufferSize = 18;
    static short gainTableSize = 10;
    static short overlapSize = 145;
    static short halfBlockSize = 18;
    static short channelCount = 4;
    static float dampingFactor = 0.375F;
    static float smoothingFactor = 0.71875F;
    static short historyLength = 3;
    static short tableSize = 256;
    static short phaseCount = 8;
    static short sampleCount = 60;
    static short filterOrder = 5;
    static short filterDelay = 1;

    // Table and state fields
    float[] gainTable;
    short[] windowCoefsA;
    short[] windowCoefsB;
    short[] windowCoefsC;
    short[] synthesisWindow;
    short[] cosineTable;
    ChannelState header;
    FrameBuffers channel;
    short[] scaleTable;
    int[] offsetTable;
    short[] coefTable;

    /**
     * Initializes the lookup tables and the decoder state.
     */
    public AudioFrameDecoder() {
        header = new ChannelState(this);
        channel = new FrameBuffers(this);
        scaleTable = new short[24];
        offsetTable = new int[42];
        coefTable = new short[42];

        // Initialize table dimensions
        int windowACount = 768;    // Window coefficients A and B
        int windowBCount = 1024;   // Window coefficients C / synthesis window
        int windowCCount = 256;    // Decoded entries of the synthesis window
        int cosineTableLength = 210;
        gainTable = new float[gainTableSize];

        // Hardcoded gain lookup table
        gainTable[0] = 24.4609F;
        gainTable[1] = 36.8828F;
        gainTable[2] = 60.0781F;
        gainTable[3] = 84.4219F;
        gainTable[4] = 108.375F;
        gainTable[5] = 128.867F;
        gainTable[6] = 154.312F;
        gainTable[7] = 173.906F;
        gainTable[8] = 199.094F;
        gainTable[9] = 216.547F;
        for (short i = 0; i < gainTableSize; i++) {
            channel.lowBands[i] = gainTable[i];
        }
        channel.peak = 1.0f;

        // Decode/unpack window coefficient tables from encoded strings
        windowCoefsA = new short[windowACount];
        String encodedA = unscrambleString(""); // Encoded string for array A
        int keyA = -3999;
        char codedA;
        for (int i = 0; i < windowCoefsA.length && i * 3 + 2 < encodedA.length(); i++) {
            codedA = encodedA.charAt(i * 3 + 0);
            char codedB = encodedA.charAt(i * 3 + 1);
            char codedC = encodedA.charAt(i * 3 + 2);
            windowCoefsA[i] = decodeTriplet(codedA, codedB, codedC, (short)keyA);
        }
        windowCoefsB = new short[windowACount];
        String encodedB = unscrambleString(""); // Encoded string for array B
        keyA = -4764;
        for (int i = 0; i < windowCoefsB.length && i * 3 + 2 < encodedB.length(); i++) {
            codedA = encodedB.charAt(i * 3 + 0);
            char codedB = encodedB.charAt(i * 3 + 1);
            char codedC = encodedB.charAt(i * 3 + 2);
            windowCoefsB[i] = decodeTriplet(codedA, codedB, codedC, (short)keyA);
        }
        windowCoefsC = new short[windowBCount];
        String encodedC = unscrambleString(""); // Encoded string for array C
        keyA = -4734;
        for (int i = 0; i < windowCoefsC.length && i * 3 + 2 < encodedC.length(); i++) {
            codedA = encodedC.charAt(i * 3 + 0);
            char codedB = encodedC.charAt(i * 3 + 1);
            char codedC = encodedC.charAt(i * 3 + 2);
            windowCoefsC[i] = decodeTriplet(codedA, codedB, codedC, (short)keyA);
        }
        // Synthesis window table (length matches window C, only the first entries are decoded)
        this.synthesisWindow = new short[windowBCount];
        String encodedD = unscrambleString(""); // Encoded string for synthesis window
        keyA = -16383;
        for (int i = 0; i < windowCCount && i * 3 + 2 < encodedD.length(); i++) {
            codedA = encodedD.charAt(i * 3 + 0);
            char codedB = encodedD.charAt(i * 3 + 1);
            char codedC = encodedD.charAt(i * 3 + 2);
            synthesisWindow[i] = decodeTriplet(codedA, codedB, codedC, (short)keyA);
        }
        // Filter tap table
        cosineTable = new short[cosineTableLength];
        String encodedE = unscrambleString(""); // Encoded string for filter tap table
        keyA = -9631;
        for (int i = 0; i < cosineTable.length && i * 3 + 2 < encodedE.length(); i++) {
            codedA = encodedE.charAt(i * 3 + 0);
            char codedB = encodedE.charAt(i * 3 + 1);
            char codedC = encodedE.charAt(i * 3 + 2);
            cosineTable[i] = decodeTriplet(codedA, codedB, codedC, (short)keyA);
        }
    }

    /**
     * Decodes one compressed frame into 16-bit little-endian PCM samples.
     * @param frame Input encoded frame
     * @param pcm Output PCM buffer
     */
    public void decodeFrame(byte[] frame, byte[] pcm) {
        // === Local temp variables for buffers and inner workings ===
        float[] excitation = new float[overlapSize + blockSize];
        float[] subframe = new float[sampleCount];
        float[] filtered = new float[sampleCount];
        float[] scaleFactors = new float[gainTableSize];
        float[] interpolated = new float[channelCount * gainTableSize];
        TableSet tables = new TableSet(this);
        short[] frameBytes = new short[bufferSize];
        for (short i = 0; i < frameBytes.length; i++) {
            frameBytes[i] = (short) (frame[i] & 0xff);
        }
        for (short i = 0; i < 4; i++) {
            short x = (short)(i << 2);
            header.samples[i] = frameBytes[x] | (frameBytes[x+1] << 8) | (frameBytes[x+2] | (frameBytes[x+3] << 8)) << 16 & 0xffff0000;
        }
        header.shift = (short) (frameBytes[16] | frameBytes[17] << 8);
        decodeSideInfo(header, tables);
        computeScaleFactors(scaleFactors, channel.lowBands, tables.step);
        interpolateSpectrum(interpolated, scaleFactors, channel.lowBands);
        for (short i = 0; i < gainTableSize; i++) {
            channel.lowBands[i] = scaleFactors[i];
        }
        for (short i = 0; i < overlapSize; i++) {
            excitation[i] = channel.highBands[i];
        }
        for (short i = 0; i < channelCount; i++) {
            expandQuantizedValues(excitation, tables, tables.halfWindow[i >> 1], i);
            filterSubband(filtered, excitation, tables.halfWindow[i >> 1], tables.window[i], tables.coeffs[i], i);
            for (short j = 0; j < sampleCount; j++) {
                excitation[overlapSize + i * sampleCount + j] += filtered[j];
            }
        }
        for (short i = 0; i < blockSize; i++) {
            if (excitation[overlapSize + i] < -32767.5f) {
                excitation[overlapSize + i] = -32768.0f;
            } else if (excitation[overlapSize + i] > 32766.5f) {
                excitation[overlapSize + i] = 32767.0f;
            }
        }
        for (short i = 0; i < overlapSize; i++) {
            channel.highBands[i] = excitation[blockSize + i];
        }
        for (short i = 0; i < channelCount; i++) {
            for (short j = 0; j < sampleCount; j++) {
                subframe[j] = excitation[overlapSize + i * sampleCount + j];
            }
            updateGainHistory(subframe, interpolated, i);
            for (short j = 0; j < sampleCount; j++) {
                if (subframe[j] < -32767.5f) {
                    subframe[j] = -32768.0f;
                } else if (subframe[j] > 32766.5f) {
                    subframe[j] = 32767.0f;
                }
                short sample = (short) subframe[j];
                pcm[(i * sampleCount + j) << 1] = (byte) (sample & 0xff);
                pcm[((i * sampleCount + j) << 1) + 1] = (byte) ((sample >> 8) & 0xff);
            }
        }
    }

    /**
     * Decodes the main side info parameters from the header/sample data.
     * @param header    Current channel/frame descriptor
     * @param tables    Table set receiving the decoded parameters
     */
    void decodeSideInfo(ChannelState header, TableSet tables) {
        short[] packedGains = new short[4];
        int x = header.samples[0];
        x >>= 2;
        tables.window[1] = (short) (x & 3);
        x >>= 2;
        tables.outTable[0] = (short) (x & 0xf);
        tables.step = x >> 4;
        x = header.samples[1];
        tables.inTable[0] = (short) (x & 0x7ff);
        x >>= 11;
        tables.inTable[2] = (short) (x & 0x7ff);
        packedGains[1] = (short) (x >> 11 & 0x3ff);
        x = header.samples[2];
        tables.outTable[3] = (short) (x & 0xf);
        x >>= 4;
        tables.outTable[2] = (short) (x & 0xf);
        x >>= 4;
        tables.outTable[1] = (short) (x & 0xf);
        x >>= 4;
        packedGains[0] = (short) (x & 0x3ff);
        packedGains[2] = (short) (x >> 10 & 0x3ff);
        x = header.samples[3];
        packedGains[3] = (short) (x & 0x3ff);
        x >>= 10;
        tables.inTable[3] = (short) (x & 0x7ff);
        tables.inTable[1] = (short) (x >> 11 & 0x7ff);
        x = header.shift;
        tables.window[3] = (short) (x & 3);
        x >>= 2;
        tables.halfWindow[1] = (short) (x & 0x7f);
        tables.halfWindow[0] = (short) (x >> 7 & 0x7f);
        tables.window[0] = 1;
        tables.window[2] = 1;
        for (short i = 0; i < channelCount; i++) {
            tables.coeffs[i] = (short) (packedGains[i] / 24);
            if (tables.coeffs[i] >= 42) {
                tables.coeffs[i] = 41;
            }
            tables.prevCoeffs[i] = (short) (packedGains[i] % 24);
        }
        if (tables.halfWindow[0] <= 123) {
            tables.halfWindow[0] += halfBlockSize;
        } else {
            tables.halfWindow[0] = 141;
        }
        if (tables.halfWindow[1] <= 123) {
            tables.halfWindow[1] += halfBlockSize;
        } else {
            tables.halfWindow[1] = 141;
        }
    }

    /**
     * Dequantizes the coefficients from the three codebooks, smooths them against
     * the previous values and enforces a minimum spacing between neighbours.
     * @param out        Output values
     * @param in         Previous values
     * @param indices    Packed codebook indices
     */
    void computeScaleFactors(float[] out, float[] in, int indices) {
        boolean unstable = false;
        float minDistance = 2.0f;
        int t = indices & 0xff;
        indices >>= 8;
        out[6] = windowCoefsC[t * 4] / 128.0f;
        out[7] = windowCoefsC[t * 4 + 1] / 128.0f;
        out[8] = windowCoefsC[t * 4 + 2] / 128.0f;
        out[9] = windowCoefsC[t * 4 + 3] / 128.0f;
        t = indices & 0xff;
        indices >>= 8;
        out[3] = windowCoefsB[t * 3] / 128.0f;
        out[4] = windowCoefsB[t * 3 + 1] / 128.0f;
        out[5] = windowCoefsB[t * 3 + 2] / 128.0f;
        t = indices & 0xff;
        out[0] = windowCoefsA[t * 3] / 128.0f;
        out[1] = windowCoefsA[t * 3 + 1] / 128.0f;
        out[2] = windowCoefsA[t * 3 + 2] / 128.0f;
        for (short i = 0; i < gainTableSize; i++) {
            out[i] = out[i] + (in[i] - gainTable[i]) * dampingFactor + gainTable[i];
        }
        for (int pass = 0; pass < gainTableSize; pass++) {
            if (out[0] < 3.0f) {
                out[0] = 3.0f;
            }
            if (out[gainTableSize - 1] > 252.0f) {
                out[gainTableSize - 1] = 252.0f;
            }
            // Push apart neighbours that are closer than the minimum distance
            for (int i = 1; i < gainTableSize; i++) {
                float overlap = minDistance + out[i - 1] - out[i];
                if (overlap > 0.0f) {
                    float half = overlap * 0.5f;
                    out[i - 1] -= half;
                    out[i] += half;
                }
            }
            unstable = false;
            for (int i = 1; i < gainTableSize; i++) {
                if (out[i] - out[i - 1] < minDistance - 0.03125f) {
                    unstable = true;
                }
            }
            if (!unstable) {
                return;
            }
        }
        // Still too close after all passes: fall back to the previous values
        if (unstable) {
            for (int i = 0; i < gainTableSize; i++) {
                out[i] = in[i];
            }
        }
    }

    /**
     * Interpolate spectral data (channel bands) by combining and filtering.
     * @param out           Output band data
     * @param in            New values
     * @param previous      Previous values
     */
    void interpolateSpectrum(float[] out, float[] in, float[] previous) {
        float[] weights = { 0.25f, 0.5f, 0.75f, 1.0f };
        float[] x = new float[gainTableSize];
        for (short subframe = 0; subframe < channelCount; subframe++) {
            for (short j = 0; j < gainTableSize; j++) {
                x[j] = (1.0f - weights[subframe]) * previous[j] + weights[subframe] * in[j];
            }
            butterflyTransform(x);
            for (short i = 0; i < gainTableSize; i++) {
                out[subframe * gainTableSize + i] = x[i];
            }
        }
    }

    /**
     * Converts the coefficients in place into filter coefficients using the
     * lookup table and a polynomial expansion.
     * @param in Coefficient array to operate in-place
     */
    void butterflyTransform(float[] in) {
        float[] x = new float[gainTableSize / 2 + 1];
        float[] y = new float[gainTableSize / 2 + 1];
        float[] scales = { 1.0f, 0.5f, 0.25f };
        for (int i = 0; i < gainTableSize; i++) {
            float base = (float) Math.floor(in[i]);
            int index = (int) base;
            float low;
            float high;
            if (index < 256) {
                low = synthesisWindow[index] / 16384.0f;
                high = synthesisWindow[index + 1] / 16384.0f;
            } else {
                int mirrored = index - 256;
                low = -(float) synthesisWindow[mirrored] / 16384.0f;
                high = -(float) synthesisWindow[mirrored + 1] / 16384.0f;
            }
            in[i] = -(low + (high - low) * (in[i] - base));
        }
        x[0] = 0.5f;
        x[1] = in[0] + in[2];
        x[2] = 1.0f + 2.0f * in[0] * in[2];
        y[0] = 0.5f;
        y[1] = in[1] + in[3];
        y[2] = 1.0f + 2.0f * in[1] * in[3];
        for (int i = 2; i < gainTableSize / 2; i++) {
            x[i + 1] = x[i - 1] + x[i] * in[2 * i + 0];
            y[i + 1] = y[i - 1] + y[i] * in[2 * i + 1];
            for (int j = i; j >= 2; j--) {
                x[j] = x[j - 1] * in[2 * i + 0] + 0.5f * (x[j] + x[j - 2]);
                y[j] = y[j - 1] * in[2 * i + 1] + 0.5f * (y[j] + y[j - 2]);
            }
            x[0] *= 0.5f;
            y[0] *= 0.5f;
            x[1] = (x[1] + in[2 * i + 0] * scales[i - 2]) * 0.5f;
            y[1] = (y[1] + in[2 * i + 1] * scales[i - 2]) * 0.5f;
        }
        for (int i = 0; i < gainTableSize / 2; i++) {
            in[i] = (-x[i] - x[i + 1] + y[i] - y[i + 1]) * 8.0f;
            in[gainTableSize - 1 - i] = (-x[i] - x[i + 1] - y[i] + y[i + 1]) * 8.0f;
        }
    }

    /**
     * Builds the pulse excitation of a subframe and adds the delayed contribution.
     * @param out    Excitation buffer
     * @param tables Table set
     * @param x1     Base delay
     * @param x2     Subframe index
     */
    void expandQuantizedValues(float[] out, TableSet tables, int x1, int x2) {
        float[] pulses = new float[sampleCount + 4];
        for (short i = 0; i < sampleCount + 4; i++) {
            pulses[i] = 0.0f;
        }
        float k = scaleTable[tables.prevCoeffs[x2]];
        int t = tables.outTable[x2];
        int packedPositions = tables.inTable[x2];
        int position = 0;
        for (short i = 0; i < 4; i++) {
            int index;
            if (i < 3) {
                index = ((packedPositions & 7) << 3) + position;
                packedPositions >>= 3;
            } else {
                index = ((packedPositions & 3) << 4) + position;
            }
            pulses[index] = (t & 1) == 1 ? k : -k;
            position += 2;
            t >>= 1;
        }
        for (short i = 0; i < sampleCount; i++) {
            out[x2 * sampleCount + overlapSize + i] = pulses[i];
        }
        int lag = x1 - 1 + tables.window[x2];
        short coefIndex = tables.coeffs[x2];
        int delay = lag + offsetTable[coefIndex];
        float gain = coefTable[coefIndex] / 32768.0f;
        if (delay >= sampleCount - 2) {
            return;
        }
        for (int i = delay; i < sampleCount; i++) {
            out[x2 * sampleCount + overlapSize + i] += out[x2 * sampleCount + overlapSize + i - delay] * gain;
        }
    }

    /**
     * Applies the 5-tap filter to the delayed excitation of a subframe.
     * @param in       Output sample buffer
     * @param inv      Excitation buffer
     * @param x1       Base delay
     * @param x2       Delay offset
     * @param index    Index to select the cosineTable row
     * @param subframe Subframe index
     */
    void filterSubband(float[] in, float[] inv, int x1, int x2, int index, int subframe) {
        float[] history = new float[sampleCount + filterOrder - 1];
        float[] table = new float[filterOrder];
        copyHistory(history, inv, x1 + x2 - filterDelay, subframe);
        for (short i = 0; i < table.length; i++) {
            table[i] = cosineTable[index * 5 + i] / 16384.0f;
        }
        for (short i = 0; i < sampleCount; i++) {
            in[i] = 0.0f;
            for (short j = 0; j < filterOrder; j++) {
                in[i] += history[i + j] * table[j];
            }
        }
    }

    /**
     * Copies and aligns a segment of history for filtering/convolution.
     * @param in    Output buffer
     * @param inv   State buffer
     * @param x1    Delay
     * @param x2    Subframe index
     */
    void copyHistory(float[] in, float[] inv, int x1, int x2) {
        for (short i = 0; i < filterOrder / 2; i++) {
            in[i] = inv[x2 * sampleCount + overlapSize - x1 - filterOrder / 2 + i];
        }
        for (short i = 0; i < sampleCount + filterOrder / 2; i++) {
            in[i + filterOrder / 2] = inv[x2 * sampleCount + overlapSize - x1 + i % x1];
        }
    }

    /**
     * Runs a subframe through the recursive filter selected by the coefficient set,
     * updating the filter memory.
     * @param inv   Samples, filtered in place
     * @param in    Coefficient sets
     * @param x1    Index of the coefficient set
     */
    void updateGainHistory(float[] inv, float[] in, int x1) {
        float[] coefficients = new float[gainTableSize];
        for (short i = 0; i < gainTableSize; i++) {
            coefficients[i] = in[x1 * gainTableSize + i];
        }
        for (short i = 0; i < sampleCount; i++) {
            inv[i] += dotProduct(coefficients, channel.midBands, gainTableSize);
            for (short j = (short)(gainTableSize - 1); j > 0; j--) {
                channel.midBands[j] = channel.midBands[j - 1];
            }
            channel.midBands[0] = inv[i];
        }
    }

    /**
     * Dot product helper for two float arrays of given length.
     */
    float dotProduct(float[] in, float[] inv, int x1) {
        float y = 0;
        for (short i = 0; i < x1; i++) {
            y += in[i] * inv[i];
        }
        return y;
    }

    /**
     * Helper to decode three encoded chars as a single short (base-32 digits).
     * @param first   Lowest digit
     * @param second  Middle digit
     * @param third   Highest digit
     * @param base    Value added to the result
     * @return Decoded value
     */
    short decodeTriplet(char first, char second, char third, short base) {
        return (short) (first - 48 + (second - 48) * 32 + (third - 48) * 1024 + base);
    }

    private static String unscrambleString(String s) {
        char[] arr = s.toCharArray();
        int len = arr.length;
        int i = 0;
        while (i < len) {
            arr[i] = (char)(arr[i] ^ (switch(i % 5) {
                case 0 -> 0x23;
                case 1 -> 0x09;
                case 2 -> 0x49;
                case 3 -> 0x1F;
                default -> 0x12;
            }));
            i++;
        }
        return new String(arr);
    }
}
