package com.ibm.nlu.util;

/**<p>
* Bit Twiddling utilities
* </p>
*/
public class BitUtil {

  public static final int KB = 1 << 10;
  /**
   * KB is 1024, MB 1048576, GB 1073741824, the largest power of two an int holds.
   */
  public static final int MB = KB << 10;
  public static final int GB = MB << 10;
  
  /**<p>
  * Convert four big-endian bytes of a byte array to an integer
  * </p>
  */
  public static final int bigEndianInt32( byte[] buf, int pos ) {
    // Masking with 0xFF stops sign extension of negative bytes; bytes 0x00 0x00 0x01 0x02 give
    // 258. Needs pos+3 within buf.
    return ( (buf[pos+0]&0xFF)<<24 ) |
           ( (buf[pos+1]&0xFF)<<16 ) |
           ( (buf[pos+2]&0xFF)<<8  ) |
           ( (buf[pos+3]&0xFF)     );
  }

  /**<p>
  * Returns the big-endian byte interpretation of the buf at pos
  * </p>
  */
  public static final long bigEndianLong64( byte[] buf, int pos ) {
    // The long mask 0xFFL keeps each shift in 64 bits; an int mask would wrap past 31 bits.
    return ( (buf[pos+0]&0xFFL)<<56 ) |
           ( (buf[pos+1]&0xFFL)<<48 ) |
           ( (buf[pos+2]&0xFFL)<<40 ) |
           ( (buf[pos+3]&0xFFL)<<32 ) |
           ( (buf[pos+4]&0xFFL)<<24 ) |
           ( (buf[pos+5]&0xFFL)<<16 ) |
           ( (buf[pos+6]&0xFFL)<<8  ) |
           ( (buf[pos+7]&0xFFL)     );
  }
  
  /**<p>
  * @param b		Byte to convert into binary
  * @return		Returns the binary representation of a byte
  */
  public static final String toBinary( byte b ) {
    return new String( toBinary( new char[8], b ) );
  }
  
  /**<p>
  * @param c		Character buffer sized at 8 or more
  * @param b		Byte to convert into binary
  * @return		Returns the binary representation of a byte
  */
  public static final char[] toBinary( char[] c, byte b ) {
    for( int sh=7; sh>-1; sh-- ) {
      // Bit sh goes to c[sh], so index 0 holds the least significant bit and the string reads low
      // bit first.
      c[sh] = ( ( b >> sh ) & 1 ) > 0 ? '1' : '0';
    }
    return c;
  }
  
  /**<p>
  * @param i		Integer to convert into binary
  * @return		Returns the binary representation of an integer
  */
  public static final String toBinary( int i ) {
    return new String( toBinary( new char[32], i ) );
  }
  
  /**<p>
  * @param c		Character buffer sized at 32 or more
  * @param i		Integer to convert into binary
  * @return		Returns the binary representation of an integer
  */
  public static final char[] toBinary( char[] c, int i ) {
    for( int sh=31; sh>-1; sh-- ) {
      // As with bytes, the string holds the lowest bit first; for negative values the arithmetic
      // shift still gives bit sh.
      c[sh] = ( ( i >> sh ) & 1 ) > 0 ? '1' : '0';
    }
    return c;
  }
  

}
