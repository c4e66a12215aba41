/*
 * Working buffers for one Codec: float arrays sized from the Codec band constants, plus scalar
 * frame fields.
 */
package unnamed;

class FrameBuffers {
    
  float lowBands[],
    highBands[],
    midBands[],
    base,
    peak;
  float ratio;
  short start,
    length;
  int count;
  private final Codec owner;

  FrameBuffers(Codec owner) {
	  this.owner = owner;
	lowBands = new float[Codec.BANDS_LOW];
	highBands = new float[Codec.BANDS_HIGH];
	// midBands uses BANDS_LOW, so it matches lowBands element for element.
	midBands = new float[Codec.BANDS_LOW];
  }
}
