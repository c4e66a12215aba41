package unnamed;

/** Sizes of the decoder state that ChannelState, FrameBuffers and TableSet hold for their owner. */
interface Codec {
    int BANDS_LOW = AudioFrameDecoder.gainTableSize;
    int BANDS_HIGH = AudioFrameDecoder.overlapSize;
    int TABLE_SIZE = AudioFrameDecoder.channelCount;
}
