/*
 * Per-channel codec state for one Codec: four int samples and a shift value.
 */
package unnamed;

class ChannelState {
	
  // Channel state variables
  int samples[];
  short shift;
  
  private final Codec owner;

  ChannelState(Codec owner) {
	  this.owner = owner;
	  samples = new int[4];
  }
}
