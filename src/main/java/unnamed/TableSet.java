/*
 * Short tables for one Codec, each TABLE_SIZE long except halfWindow, which is half that, plus a
 * tag and a step value.
 */
package unnamed;

class TableSet {
    
  short tag, halfWindow[], window[], coeffs[], prevCoeffs[], outTable[], inTable[];
  int step;
  private final Codec owner;
  
  TableSet(Codec owner) {
	  this.owner = owner;
	halfWindow = new short[Codec.TABLE_SIZE / 2];
	window = new short[Codec.TABLE_SIZE];
	coeffs = new short[Codec.TABLE_SIZE];
	prevCoeffs = new short[Codec.TABLE_SIZE];
	outTable = new short[Codec.TABLE_SIZE];
	inTable = new short[Codec.TABLE_SIZE];
  }

}
