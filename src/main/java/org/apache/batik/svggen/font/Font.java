/*
 * Opens a TrueType file and reads its tables through the table directory, then links the tables
 * that depend on one another: loca needs the glyph count and offset size, hmtx the metric counts,
 * and glyf the loca offsets. create is the only way to get an instance. The RandomAccessFile
 * belongs to the Font, and close releases it. Getters hand out the parsed tables, and getGlyph
 * pairs a glyph outline with its horizontal metrics.
 */
package org.apache.batik.svggen.font;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.batik.svggen.font.table.CmapTable;
import org.apache.batik.svggen.font.table.DirectoryEntry;
import org.apache.batik.svggen.font.table.GlyfDescript;
import org.apache.batik.svggen.font.table.GlyfTable;
import org.apache.batik.svggen.font.table.HeadTable;
import org.apache.batik.svggen.font.table.HheaTable;
import org.apache.batik.svggen.font.table.HmtxTable;
import org.apache.batik.svggen.font.table.LocaTable;
import org.apache.batik.svggen.font.table.MaxpTable;
import org.apache.batik.svggen.font.table.NameTable;
import org.apache.batik.svggen.font.table.Os2Table;
import org.apache.batik.svggen.font.table.Table;
import org.apache.batik.svggen.font.table.TableDirectory;
import org.apache.batik.svggen.font.table.TableFactory;

/**
 * The project's TrueType font, taking the place of batik's. The file stays open until close(),
 * because the project's GlyfTable reads each glyph from it when first asked for.
 */
public class Font {

	private RandomAccessFile raf;
	private TableDirectory tableDirectory;
	private Os2Table os2;
	private CmapTable cmap;
	private GlyfTable glyf;
	private HeadTable head;
	private HmtxTable hmtx;
	private NameTable name;

	/**
	 * A file that can't be read as a TrueType font throws a RuntimeException and is left closed.
	 */
	public static Font create(String path) {
		Font f = new Font();
		// The flag is set only after a full read, so the finally block closes the file on any
		// failure, including unchecked exceptions thrown while parsing tables.
		boolean read = false;
		try {
			f.read(path);
			read = true;
		} catch (IOException e) {
			throw new RuntimeException("unable to read font " + path, e);
		} finally {
			if (!read) {
				f.close();
			}
		}
		return f;
	}

	private void read(String path) throws IOException {
		raf = new RandomAccessFile(path, "r");
		tableDirectory = new TableDirectory(raf);
		// Every table read here is required; a missing one throws from readTable and aborts
		// create.
		head = (HeadTable) readTable(Table.head);
		HheaTable hhea = (HheaTable) readTable(Table.hhea);
		MaxpTable maxp = (MaxpTable) readTable(Table.maxp);
		LocaTable loca = (LocaTable) readTable(Table.loca);
		hmtx = (HmtxTable) readTable(Table.hmtx);
		glyf = (GlyfTable) readTable(Table.glyf);
		cmap = (CmapTable) readTable(Table.cmap);
		os2 = (Os2Table) readTable(Table.OS_2);
		name = (NameTable) readTable(Table.name);

		// The init calls come after all the reads because each needs values from head, hhea or
		// maxp.
		int numGlyphs = maxp.getNumGlyphs();
		// indexToLocFormat 0 means 16-bit loca offsets.
		loca.init(numGlyphs, head.getIndexToLocFormat() == 0);
		// Only the first numberOfHMetrics glyphs carry full metrics and the rest only side
		// bearings: 500 glyphs with 300 metrics leaves 200 bearing-only entries.
		hmtx.init(hhea.getNumberOfHMetrics(), numGlyphs - hhea.getNumberOfHMetrics());
		// glyf is initialised after loca because it finds each glyph through the loca offsets.
		glyf.init(numGlyphs, loca);
	}

	private Table readTable(int tag) throws IOException {
		DirectoryEntry de = tableDirectory.getEntryByTag(tag);
		if (de == null) {
			// The tag is printed in hex in the message.
			throw new IOException("missing table " + Integer.toHexString(tag));
		}
		return TableFactory.create(de, raf);
	}

	public Os2Table getOS2Table() {
		return os2;
	}

	public CmapTable getCmapTable() {
		return cmap;
	}

	public HeadTable getHeadTable() {
		return head;
	}

	public HmtxTable getHmtxTable() {
		return hmtx;
	}

	public NameTable getNameTable() {
		return name;
	}

	/**
	 * Null for an empty glyph, such as a space.
	 */
	public Glyph getGlyph(int i) {
		GlyfDescript d = glyf.getDescription(i);
		if (d == null) {
			return null;
		}
		// Side bearing and advance come from hmtx by the same index as the outline.
		return new Glyph(d, hmtx.getLeftSideBearing(i), hmtx.getAdvanceWidth(i));
	}

	public void close() {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
			}
			raf = null;
		}
	}

}
