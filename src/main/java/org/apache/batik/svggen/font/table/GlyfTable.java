package org.apache.batik.svggen.font.table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * A 'glyf' OpenType Table. The 'glyf' table contains
 * the glyph definitions. This table is accessed via the index
 * table and is referenced via the 'loca' table.
 *
 * Here is a snapshot of the OpenType 'glyf' table format.
 *
 * <PRE>
 * Type Name          Description
 * ----------------------------------------------------------------------------
 * struct
 * {
 *   GlyfDescript[]   glyphs                  Contains the glyph descriptions.
 * } GlyfTable;
 * </PRE>
 *
 * @see LocaTable
 * @see GlyfDescript
 */
public class GlyfTable implements Table
{
  // The 'loca' table, which is used to assist
  // in retrieve 'glyf' glyph descriptions
  private LocaTable loca;

  // OpenType Table information is stored inside this directory
  // entry. This includes location, length, etc .. of table
  private DirectoryEntry directoryEntry;

  // Random Access File ... used to access the glyphs stored in
  // the 'glyf' table, a cache is used so we may hold onto glyphs
  // we have frequented...
  private RandomAccessFile raf;
  /**
   * Glyph indices whose description is null are stored too, so containsKey tells an empty glyph
   * already looked up apart from one not yet read.
   */
  private Map<Integer,GlyfDescript> cache;

  /**
   * Constructor for the table, it stores the OpenType File Table Entry, and
   * RandomAccessFile.
   * @param de The OpenType Table Entry which holds info. about the 'glyf' table.
   * @param raf The RandomAccessFile ... used to access the 'glyf' table.
   */
  public GlyfTable(DirectoryEntry de, RandomAccessFile raf)
  {
    directoryEntry = de;
    this.raf = raf;
    cache = new HashMap<Integer, GlyfDescript>();
  }

  /**
   * Call this function before retrieving descriptions to setup
   * the table, we need to know the location of each glyph in the table.
   * @param numGlyphs The total number of glyphs in the table.
   * @param loca Retrieves the offset data.
   */
  public void init( int numGlyphs, LocaTable loca )
  {
    this.loca = loca;
  }

  /**
   * Retrieves a glyph descripion of the glyphIndex'th glyph.
   * If the glyph has not been cached, it is retrieved
   * and then returned. If the glyph has an empty description, which means
   * it is a space, null is returned.
   * @param glyphIndex The glyph index in the OpenType Font.
   * @return The GlyfDescript of the glyph specified using glyphIndex.
   */
  public GlyfDescript getDescription( int glyphIndex )
  {
    GlyfDescript res = null;

    if ( cache.containsKey(glyphIndex) )
      res = cache.get(glyphIndex);
    else {
      // The glyph length is the gap between two consecutive loca offsets; offsets 100 and 160 give
      // 60 bytes. Equal offsets give 0, and the glyph is cached as null. init must have set loca
      // first, and glyphIndex + 1 must be a valid loca index.
      int len = loca.getOffset(glyphIndex + 1) - loca.getOffset(glyphIndex);

      if ( len > 0 ) {
        byte[] buf;

        try {
          // The cast to long comes before the addition, so a large table offset plus glyph offset
          // cannot overflow int.
          long pos = (long)directoryEntry.getOffset() + loca.getOffset(glyphIndex);
          // This rejects a negative position and data running past the end of the file. The test
          // is written as len > length - pos so that pos + len cannot overflow.
          if ( pos < 0 || len > raf.length() - pos )
            throw new IOException( "Glyph data exceeds file length" );
          buf = new byte[len];
          raf.seek(pos);
          raf.read(buf);
        } catch ( Exception e ) {
          // Every I/O failure, including the bounds check above, reaches the caller unchecked.
          throw new RuntimeException( e );
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(buf);

        // The first two bytes are a big-endian signed 16-bit contour count, and a negative count
        // marks a composite glyph.
        short numberOfContours = (short)((bais.read()<<8)|bais.read());

        if ( numberOfContours >= 0 )
          res = new GlyfSimpleDescript(this, numberOfContours, bais);
        else
          res = new GlyfCompositeDescript(this, bais);

        res.resolve();
      }

      // The result is cached even when it is null, so an empty glyph is never read twice.
      cache.put(glyphIndex, res );
    }

    return res;
  }

  /**
   * Returns the tag 'glyf'.
   */
  @Override
  public int getType()
  {
    // 0x676C7966, the 'glyf' tag
    return 1735162214;
  }

}
