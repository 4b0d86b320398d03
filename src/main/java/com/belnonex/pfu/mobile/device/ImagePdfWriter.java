/*
 * Writes JPEG (JFIF) and single-strip TIFF images into a PDF 1.3 file, one image per page,
 * embedding each image's compressed bytes unchanged as a DCTDecode or CCITTFaxDecode stream.
 * Callers use create, then addImage once per page, then finish. create opens the output and writes
 * the header. addImage parses the image, emits its page, image and content objects and records
 * their byte offsets. finish writes the page tree, catalog, info and outlines objects, the
 * cross-reference table and the trailer, then closes the stream. All three share the PdfDocument
 * state, whose running fileSize must equal the bytes written so far, because every xref offset is
 * derived from it.
 */
package com.belnonex.pfu.mobile.device;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

class ImagePdfWriter {
	/**
	 * Null until create succeeds and set back to null by finish, so addImage and finish refuse to
	 * run outside a create/finish pair.
	 */
	private PdfDocument document = null;
	private BufferedOutputStream output = null;
	/**
	 * Buffer shared between readImageInfo, which fills it with up to the first 512 KiB of the
	 * image file, and addImage, which copies image bytes out of it and then clears it.
	 */
	private byte[] imageData = null;
	private PFULog log = PFULog.getInstance();
	private String logTag = "";

	/**
	 * One 12-byte TIFF IFD entry, decoded as little-endian integers.
	 */
	private class TiffEntry {
		int tag = 0;
		int type = 0;
		int count = 0;
		int value = 0;
	}

	/**
	 * Per-page record. scaledWidth and scaledHeight are the page size in points. objectNumber is
	 * the page object's number, and nextImage links pages in the order they were added.
	 */
	private class PdfImage {
		/**
		 * Starts as 0xff, the same value as UNKNOWN_IMAGE, until readImageInfo sets JPEG_IMAGE or
		 * TIFF_IMAGE.
		 */
		public int format = 0xff;
		public int colorComponents = 0;
		public int dataOffset = 0;
		public int dataSize = 0;
		public int width = 0;
		public int height = 0;
		public long dpiX = 0;
		public long dpiY = 0;
		public float scaledWidth = 0.0f;
		public float scaledHeight = 0.0f;
		public int objectNumber = 0;
		public PdfImage nextImage = null;
	}

	/**
	 * Running state of the PDF being written. Pages form a linked list from firstImage to
	 * lastImage, and xref entries are kept as preformatted strings in chunks of XREF_CHUNK_SIZE.
	 */
	private class PdfDocument {
		public PdfImage firstImage = null;
		public PdfImage lastImage = null;
		public int pageCount = 0;
		public byte[] header = null;
		public byte[] trailer = null;
		/**
		 * Replaced by a chunk from xrefChunks on the first setXrefEntry call.
		 */
		public String[] currentXrefChunk = new String[10004];
		public List<String[]> xrefChunks = new ArrayList<String[]>();
		/**
		 * Next free object number. writeHeader starts it at 5 because numbers 1 to 4 are kept for
		 * the objects finish writes last.
		 */
		public int objectCount = 0;
		/**
		 * Byte count of everything emitted so far, which is also the offset of the next object.
		 */
		public int fileSize = 0;
		/**
		 * Suffix for the image resource name /ImNNNNN, advanced once per page.
		 */
		public int imageIndex = 0;
	}

	/**
	 * Opens a new PDF at pdfPath and writes the header. It returns false if the path is empty, the
	 * file already exists, or the file cannot be opened or written.
	 */
	public boolean create(String pdfPath) {
		log.addLog(logTag, "Method : Begin", 3);
		if (pdfPath == null || pdfPath.equals("")) {
			log.addLog(logTag, "PDF Create pdfPath null", 2);
			log.addLog(logTag, "Method End", 3);
			return false;
		}

		File file = new File(pdfPath);
		// An existing file is never overwritten.
		if (file.exists()) {
			log.addLog(logTag, "PDF Create pdf file has existed",
					2);
			log.addLog(logTag, "Method : End", 3);
			return false;
		}
		try {
			output = new BufferedOutputStream(new FileOutputStream(pdfPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.addLog(logTag, " Fail to creat pdf file.", 2);
			log.printExceptionLog(e, 3);
			output = null;
			log.addLog(logTag, "Method : End", 3);
			return false;
		}

		// create PDF information
		try {
			document = new PdfDocument();

		} catch (OutOfMemoryError eom) {
			log.addLog(logTag, " PDF Create failed to new PFUPDFDocument.",
					2);
			document = null;
			output = null;
			log.addLog(logTag, "Method : End", 3);
			throw eom;

		}
		// writeHeader must run before anything is written, since it sets fileSize and objectCount,
		// which all later offsets and object numbers build on.
		writeHeader();
		try {
			output.write(document.header, 0, document.header.length);
		} catch (IOException e) {
			e.printStackTrace();
			log.addLog(logTag, " PDF Create failed to write PDF file.",
					2);
			log.printExceptionLog(e, 3);
			document = null;
			output = null;
			log.addLog(logTag, "Method : End", 3);
			return false;
		}
		log.addLog(logTag, "Method : End", 3);
		return true;
	}

	/**
	 * Appends one page holding the image at imagePath. It returns 0 on success or a negative
	 * status code. Each page takes three consecutive object numbers: the page, the image XObject
	 * and the content stream.
	 */
	public int addImage(String imagePath) {
		log.addLog(logTag, "Method : Begin", 3);
		log.addLog(logTag, " PDF Add image path = " + imagePath, 3);
		if (document == null || output == null) {
			log.addLog(logTag, "PDF Add m_pPDF null", 2);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_STATUS;
		}
		if (imagePath == null || imagePath.equals("")) {
			log.addLog(logTag, "PDF Add imagePath null", 2);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_PARAM;
		}

		int nResult;
		File file = new File(imagePath);
		if (!file.exists()) {
			log.addLog(logTag, "PDF Add image file does not exist",
					2);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST;
		}
		PdfImage image = new PdfImage();
		// On success this leaves imageData filled and image populated with format, size,
		// resolution and the data range to embed.
		nResult = readImageInfo(imagePath, image);
		if (nResult != 0) {
			log.addLog(logTag, "PDF Add nResult : " + nResult, 2);
			log.addLog(logTag, "Method : End", 3);
			return nResult;
		}

		// Rejects the image if fileSize plus dataSize would go past 2147251520. The test is
		// written as a subtraction so the int sum is never formed.
		if (document.fileSize > 2147251520L - image.dataSize) {

			log.addLog(logTag, " pdf size over max 2147483648",
					2);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_MAX_IMAGE_PDF_SIZE_OVER;
		}

		image.nextImage = null;
		// Records the current end of file as the offset of the page object, whose number is
		// objectCount at this point.
		setXrefEntry(-1, document.fileSize);
		byte[] imageObject = null;
		byte[] contentObject = null;
		// Set Image Object
		imageObject = buildImageObject(image);
		// buildImageObject has already advanced objectCount once, to the image object, so
		// subtracting one gives the page object's number, which finish lists in /Kids.
		image.objectNumber = document.objectCount - 1;
		// Counts the raw image bytes that will sit between the image stream header and the closing
		// text built next.
		document.fileSize += image.dataSize;

		// Set Content Object
		contentObject = buildContentObject(image);
		try {
			output.write(imageObject, 0, imageObject.length);
			
			// imageData holds at most the first OUT_FILE_BUFFER_SIZE bytes. If the data range ends
			// beyond that, the file is reopened and streamed instead. For example, a 900 KiB JPEG
			// (offset 0) is streamed, while a 300 KiB one is copied straight from the buffer.
			if ((image.dataSize + image.dataOffset) > OUT_FILE_BUFFER_SIZE){
				FileInputStream iStrm = new FileInputStream(imagePath);
				try {
				byte[] fBuff = new byte[OUT_FILE_BUFFER_SIZE];
				int len = 0;
				int idx = 0;
				long skipped = 0;
				// skip may move fewer bytes than asked, so it is repeated until dataOffset is
				// reached or it makes no progress.
				while (skipped < image.dataOffset) {
					long n = iStrm.skip(image.dataOffset - skipped);
					if (n <= 0) {
						break;
					}
					skipped += n;
				}
				idx = iStrm.read(fBuff, 0, OUT_FILE_BUFFER_SIZE);
				while( idx > 0){
					// len counts bytes already written. The last chunk is cut to the bytes still
					// owed, so exactly dataSize bytes are copied. Once len reaches dataSize, the
					// next chunk writes zero bytes and the loop stops.
					if ( idx > (image.dataSize - len)){
						output.write(fBuff, 0, (int) (image.dataSize - len));	
						break;
					}
					output.write(fBuff, 0, idx);
					len += idx;
					idx = iStrm.read(fBuff, 0, OUT_FILE_BUFFER_SIZE);
				}
				} finally {
					iStrm.close();
				}
			}else 
				output.write(imageData, image.dataOffset, image.dataSize);
			
			output.write(contentObject, 0, contentObject.length);
			document.pageCount++;

			// The first page starts the list, and later pages are linked after the current last
			// one.
			if (1 == document.pageCount) {
				document.firstImage = image;
			} else {
				document.lastImage.nextImage = image;
			}
			document.lastImage = image;
			log.addLog(logTag, " page add successed: " + document.pageCount,
					3);
		} catch (IOException e) {
			e.printStackTrace();
			log.addLog(logTag, "PDF Add failed to write PDF file.", 2);
			log.printExceptionLog(e, 3);
			return ERROR_PDF_CREATOR_RTN_ERR_FILE_NOT_WRITABLE;
		} catch (OutOfMemoryError me) {
			me.printStackTrace();
			log.addLog(logTag, "PDF Add failed to new byte[].", 2);
			log.printExceptionLog(me, 3);
			return ERROR_PDF_CREATOR_RTN_ERR_NO_MEM;
		} finally {

			// Releases the image buffer on every path, so readImageInfo must run again before the
			// next copy.
			imageData = null;
		}
		log.addLog(logTag, "Method : End", 3);
		return nResult;
	}

	/**
	 * Writes the closing objects, xref and trailer, then closes the file. outFilePath is embedded
	 * as the /Creator value, not opened. The writer is cleared afterwards on every path past the
	 * checks.
	 */
	public int finish(String outFilePath) {
		log.addLog(logTag, "Method : Begin", 3);
		PdfDocument pPDF;
		int nResult = PFU_PDF_CREATOR_RTN_OK;
		pPDF = document;
		if (pPDF == null || outFilePath == null) {
			log.addLog(logTag, " m_pPDF null", 2);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_PARAM;
		}
		if (output == null) {
			log.addLog(logTag, " m_fPDF null", 2);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_STATUS;
		}
		// A PDF with no pages is refused, and the writer stays open so pages can still be added.
		if (pPDF.pageCount == 0) {
			log.addLog(logTag, " nodeCount 0", 2);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_PAGE_ZERO;
		}

		nResult = writeFooter(outFilePath);

		// If the footer cannot be built, the trailer is not written and output is not closed, but
		// both fields are still cleared below.
		if (nResult != PFU_PDF_CREATOR_RTN_OK) {
			log.addLog(logTag, " failed to make File Footer.", 2);
		} else {
			try {
				output.write(pPDF.trailer, 0, pPDF.trailer.length);

			} catch (IOException e) {
				e.printStackTrace();
				log.addLog(logTag, " PDF Close failed to write PDF file.",
						2);
				log.addLog(logTag, " PDF Close failed to write PDF file. "
						+ "throwable.e = " + e.toString(), 3);
				nResult = ERROR_PDF_CREATOR_RTN_ERR_FILE_NOT_WRITABLE;
			} finally {

				// Flushing pushes any bytes still held in the BufferedOutputStream to the file
				// before close.
				try {
					if (output != null) {
						output.flush();
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					log.addLog(logTag, " failed to close PDF file.", 2);
					log.printExceptionLog(e, 3);
					nResult = ERROR_PDF_CREATOR_RTN_ERR_FILE_NOT_WRITABLE;
				}
			}
		}

		if (nResult == PFU_PDF_CREATOR_RTN_OK) {
			log.addLog(logTag, " finish at pdf size= " + pPDF.fileSize,
					3);
		}
		document = null;
		output = null;
		log.addLog(logTag, "Method : End", 3);
		return nResult;
	}

	/**
	 * Converts Java's signed bytes to values 0 to 255, so that byte 0xFF compares equal to 0xff
	 * instead of -1.
	 */
	private int[] toIntArray(byte[] data) {
		log.addLog(logTag, "Method : Begin", 3);
		int[] pData = new int[data.length];

		for (int i = 0; i < data.length; i++) {
			pData[i] = data[i] & 0xff;
		}
		log.addLog(logTag, "Method : End", 3);
		return pData;
	}

	/**
	 * Reads resolution, pixel size and component count from a JFIF JPEG by walking marker segments
	 * from the APP0 segment until the first baseline SOF (0xC0) marker. fileSize is the number of
	 * bytes buffered, so that marker must lie within them.
	 */
	private int readJpegInfo(int[] pData, int fileSize, PdfImage node) {
		log.addLog(logTag, "Method : Begin", 3);
		int fileOffset;
		int blockSize;
		if (pData[0] != 0xff || pData[1] != 0xd8 || pData[2] != 0xff
				|| pData[3] != 0xe0) {
			log.addLog(logTag, " Not a valid SOI header", 3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}
		// These bytes are ASCII letters, so comparing the signed imageData values gives the same
		// result as comparing pData.
		if (imageData[6] != 0x4a || imageData[7] != 0x46
				|| imageData[8] != 0x49 || imageData[9] != 0x46
				|| imageData[10] != 0x00) {
			log.addLog(logTag, " Not a valid JFIF string", 3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}

		// Byte 13 is the JFIF density unit. Unit 1 is per inch and is used as is. Unit 2 is per
		// centimetre, so it is multiplied by 2.54: 118 per cm gives 299.72, truncated to 299. Any
		// other unit leaves the resolution at 0, which means no scaling.
		if (1 == pData[13]) {
			node.dpiX = pData[14] * 256 + pData[15];
			node.dpiY = pData[16] * 256 + pData[17];
		} else if (2 == pData[13]) {
			node.dpiX = (long) ((pData[14] * 256 + pData[15]) * 2.54);
			node.dpiY = (long) ((pData[16] * 256 + pData[17]) * 2.54);
		} else {
			node.dpiX = 0;
			node.dpiY = 0;
		}
		// Offset 4 is the APP0 length field. A segment length includes its own two bytes but not
		// the marker, so adding it to the offset of the length field lands on the next marker's
		// 0xFF.
		fileOffset = 4;
		blockSize = pData[fileOffset] * 256 + pData[fileOffset + 1];
		while (fileOffset < fileSize) {
			fileOffset += blockSize;
			if (fileOffset + 1 >= fileSize) {
				log.addLog(logTag,
						" Check to protect against segmentation faults Error",
						3);
				log.addLog(logTag, "Method : End", 3);
				return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;

			}

			if (pData[fileOffset] != 0xff) {
				log.addLog(
						logTag,
						" Error Check that we are truly at the start of another block Error",
						3);
				log.addLog(logTag, "Method : End", 3);
				return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;

			}

			else if (pData[fileOffset + 1] == 0xc0) {
				if (fileOffset + 9 >= fileSize) {
					log.addLog(logTag, " SOF block size check Error", 3);
					log.addLog(logTag, "Method : End", 3);
					return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
				}
				node.height = pData[fileOffset + 5] * 256
						+ pData[fileOffset + 6];
				node.width = pData[fileOffset + 7] * 256
						+ pData[fileOffset + 8];
				node.colorComponents = pData[fileOffset + 9];
				if (node.dpiX != 0 && node.dpiY != 0) {
					// Converts pixels to points at 72 per inch. For example, 2480 pixels at 300
					// dpi gives 595.2 points.
					node.scaledWidth = (72.0f * node.width) / node.dpiX;
					node.scaledHeight = (72.0f * node.height) / node.dpiY;
				} else {
					node.scaledWidth = node.width;
					node.scaledHeight = node.height;
				}
				return PFU_PDF_CREATOR_RTN_OK;
			}

			else {
				// Skips the 2-byte marker to reach the segment length field.
				fileOffset += 2;
				if (fileOffset + 1 >= fileSize) {
					log.addLog(logTag, " block size check Error", 3);
					log.addLog(logTag, "Method : End", 3);
					return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
				}
				blockSize = (pData[fileOffset] * 256 + pData[fileOffset + 1]);
			}
		}
		log.addLog(logTag, "Method : End", 3);
		return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
	}

	/**
	 * Parses a little-endian TIFF's first IFD for width, height, resolution and the single strip's
	 * offset and byte count. Every field is read little-endian, matching the II check in
	 * readImageInfo.
	 */
	private int readTiffInfo(int[] pData, int fileSize, PdfImage node) {
		log.addLog(logTag, "Method : Begin", 3);
		int fileOffset;
		fileOffset = pData[4] + pData[5] * 256 + pData[6] * 65536 + pData[7]
				* 16777216;
		if (fileOffset < 0 || fileOffset > fileSize - 2) {
			log.addLog(logTag, " IFD offset check Error", 3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}
		int count = pData[fileOffset + 0] + pData[fileOffset + 1] * 256;
		fileOffset += 2; // start of TIFF IFD table entries
		// Each IFD entry is 12 bytes, so all count entries must fit inside the buffered data
		// before the loop reads them.
		if (fileSize < fileOffset + (count * 12)) {
			log.addLog(logTag, " file size check Error", 3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}
		while (count > 0) {
			count--;
			TiffEntry tiffData = new TiffEntry();
			tiffData.tag = pData[fileOffset + 0] + pData[fileOffset + 1] * 256;
			tiffData.type = pData[fileOffset + 2] + pData[fileOffset + 3] * 256;
			tiffData.count = pData[fileOffset + 4] + pData[fileOffset + 5]
					* 256 + pData[fileOffset + 6] * 65536 + pData[fileOffset
					+ 7]
					* 16777216;
			tiffData.value = pData[fileOffset + 8] + pData[fileOffset + 9]
					* 256 + pData[fileOffset + 10] * 65536 + pData[fileOffset
					+ 11]
					* 16777216;
			fileOffset += 12;
			switch (tiffData.tag) {
			case TIFFTAG_IMAGEWIDTH: {
				node.width = tiffData.value;
				break;
			}
			case TIFFTAG_IMAGELENGTH: {
				node.height = tiffData.value;
				break;
			}
			case TIFFTAG_XRESOLUTION: {
				// For resolution tags the value is an offset into the file. The four bytes stored
				// there are taken as the resolution, provided all four lie inside the buffered
				// data.
				if (tiffData.value >= 0 && tiffData.value < fileSize - 3) {
					node.dpiX = pData[(int) tiffData.value]
							+ pData[(int) tiffData.value + 1] * 256
							+ pData[(int) tiffData.value + 2] * 65536
							+ pData[(int) tiffData.value + 3] * 16777216;
				}
				break;
			}
			case TIFFTAG_YRESOLUTION: {
				if (tiffData.value >= 0 && tiffData.value < fileSize - 3) {
					node.dpiY = pData[(int) tiffData.value]
							+ pData[(int) tiffData.value + 1] * 256
							+ pData[(int) tiffData.value + 2] * 65536
							+ pData[(int) tiffData.value + 3] * 16777216;
				}
				break;
			}
			case TIFFTAG_STRIPOFFSETS: {
				// With a single strip, the entry's value is the strip's offset itself rather than
				// a pointer to a table.
				node.dataOffset = (int) tiffData.value;
				break;
			}
			case TIFFTAG_STRIPBYTECOUNTS: {
				node.dataSize = (int) tiffData.value;
				break;
			}
			default:
				break;
			}
		}

		if (node.width == 0 || node.height == 0 || node.dataOffset == 0
				|| node.dataSize == 0) {
			// if any of these tags didn't appear, this is not a single-strip
			// tiff.
			log.addLog(logTag, " tiff image data check Error", 3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		}
		// Same 72-points-per-inch scaling as for JPEG. If either resolution is missing, one pixel
		// maps to one point.
		if (node.dpiX != 0 && node.dpiY != 0) {
			node.scaledWidth = (72.0f * node.width) / node.dpiX;
			node.scaledHeight = (72.0f * node.height) / node.dpiY;
		} else {
			node.scaledWidth = node.width;
			node.scaledHeight = node.height;
		}
		log.addLog(logTag, "Method : End", 3);
		return PFU_PDF_CREATOR_RTN_OK;
	}

	/**
	 * Identifies the image type, loads its leading bytes into imageData and fills node through the
	 * matching parser. It returns 0 on success, and imageData stays filled only in that case.
	 */
	private int readImageInfo(String fileName, PdfImage node) {
		log.addLog(logTag, "Method : Begin", 3);
		if (fileName == null || node == null) {
			log.addLog(logTag, " fileName | pNode null", 2);
			log.addLog(logTag, "Method : End", 3);

			return ERROR_PDF_CREATOR_RTN_ERR_PARAM;
		}
		int fileSize = 0;
		FileInputStream input = null;
		try {
			input = new FileInputStream(fileName);
			// The available byte count is used as the file size.
			fileSize = input.available();
			imageData = null;
			// Files under 256 bytes are rejected, which also ensures the fixed header offsets read
			// by the parsers exist.
			if (fileSize < 256) {
				input.close();
				log.addLog(logTag,
						"result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE",
						2);
				log.addLog(logTag, "Method : End", 3);
				return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
			}
			// len is the number of bytes buffered, and it is passed to the parsers as their data
			// limit, so all their bounds checks are against the buffer, not the whole file.
			int len, file_type = 0;
			if (fileSize < IN_FILE_BUFFER_SIZE) {
				imageData = new byte[fileSize];
				input.read(imageData, 0, fileSize);
				len = fileSize;
			} else {
				imageData = new byte[IN_FILE_BUFFER_SIZE];
				input.read(imageData, 0, IN_FILE_BUFFER_SIZE);
				len = IN_FILE_BUFFER_SIZE;
			}

			int[] pData = toIntArray(imageData);
			if (pData[0] == 0xFF && pData[1] == 0xD8 && pData[2] == 0xFF
					&& pData[3] == 0xE0 && imageData[6] == 0x4A && // 'J'
					imageData[7] == 0x46 && // 'F'
					imageData[8] == 0x49 && // 'I'
					imageData[9] == 0x46 && // 'F'
					imageData[10] == 0x00) // '\0'
			{
				file_type = JPEG_IMAGE;

			} else {
				file_type = UNKNOWN_IMAGE;
			}
			// The bytes 'I' 'I' 0x2A mark a little-endian TIFF. This test runs after the JPEG test
			// and overrides it.
			if (pData[0] == 0x49 && pData[1] == 0x49 && pData[2] == 0x2A) {
				file_type = TIFF_IMAGE;
			}
			if (file_type == JPEG_IMAGE) {
				int retcode = readJpegInfo(pData, len, node);
				if (retcode != 0) {
					imageData = null;
					input.close();
					log.addLog(logTag, " Get JPEGInfo Result : " + retcode,
							2);
					log.addLog(logTag, "Method : End", 3);
					return retcode;
				}
				node.format = file_type;
				// A JPEG is embedded whole, from byte 0 through the full file size, as the DCT
				// stream.
				node.dataOffset = 0;
				node.dataSize = fileSize;

				log.addLog(logTag, " Jpeg info width=" + node.width
						+ " height=" + node.height + " noc="
						+ node.colorComponents + " imagesize="
						+ node.dataSize + " DPI=" + node.dpiX, 3);
				input.close();
				return retcode;
			} else if (file_type == TIFF_IMAGE) {
				int retcode = readTiffInfo(pData, len, node);
				if (retcode != 0) {
					imageData = null;
					input.close();
					log.addLog(logTag, " Get TIFF Info Result : " + retcode,
							2);
					log.addLog(logTag, "Method : End", 3);
					return retcode;
				}
				// Checks that the strip lies inside the file. Writing it as dataOffset > fileSize
				// - dataSize avoids overflowing the sum dataOffset + dataSize.
				if (node.dataOffset < 0 || node.dataSize < 0
						|| node.dataOffset > fileSize - node.dataSize) {
					imageData = null;
					input.close();
					log.addLog(logTag,
							"result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE",
							2);
					log.addLog(logTag, "Method : End", 3);
					return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
				}
				node.format = file_type;
				log.addLog(logTag, " Tiff info width=" + node.width
						+ " height=" + node.height + " noc="
						+ node.colorComponents + " imagesize="
						+ node.dataSize + " DPI=" + node.dpiX, 3);
				input.close();
				return retcode;
			} else {
				input.close();
				imageData = null;
				log.addLog(logTag,
						"result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE",
						2);
				log.addLog(logTag, "Method : End", 3);
				return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.addLog(logTag,
					"result : PFU_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST",
					2);
			log.printExceptionLog(e, 3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST;
		} catch (IOException e) {
			e.printStackTrace();
			log.addLog(logTag,
					"result : PFU_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE",
					2);
			log.printExceptionLog(e, 3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE;
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
			log.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_NO_MEM",
					2);
			log.printExceptionLog(oe, 3);
			log.addLog(logTag, "Method : End", 3);

			return ERROR_PDF_CREATOR_RTN_ERR_NO_MEM;
		} finally {
			// Closes the input again on every path. Closing an already closed stream has no
			// effect.
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

    /**
     * Stores the 20-byte xref line for object index (or for objectCount when index is -1) at byte
     * offset address. Numbers map to chunk index/2000, slot index%2000, so object 2005 goes to
     * chunk 1, slot 5. A chunk is appended when the list does not yet reach that chunk. This
     * relies on numbers growing in order.
     */
    private void setXrefEntry(int index, long address) {
        log.addLog(logTag,"Method : Begin",3 );
        int xref_chunkIndex;

        // get object index
        if (-1 == index)
            index = document.objectCount;

        // allocate a new xref chunk if needed
        xref_chunkIndex = index / XREF_CHUNK_SIZE;
        if (document.xrefChunks.size() <= xref_chunkIndex) {
            document.xrefChunks.add(xref_chunkIndex, new String[XREF_CHUNK_SIZE]);
        }
        document.currentXrefChunk = (String[]) document.xrefChunks.get(xref_chunkIndex);

        // Each line is a 10-digit offset, generation 00000 and the in-use flag n, giving 20 bytes
        // as a cross-reference entry requires.
        document.currentXrefChunk[index - xref_chunkIndex * XREF_CHUNK_SIZE] = String.format("%010d 00000 n \n", address);
        document.xrefChunks.set(xref_chunkIndex,document.currentXrefChunk);
        log.addLog(logTag,"Method : End",3 );
    }

	/**
	 * Writes the %PDF-1.3 line and resets counters. fileSize becomes the 9 header bytes, so the
	 * first page object starts at offset 9.
	 */
	private void writeHeader() {
		log.addLog(logTag, "Method : Begin", 3);
		String header = String.format("%%PDF-1.3\n");
		document.header = header.getBytes();
		document.fileSize = document.header.length;
		document.imageIndex = 0;
		document.objectCount = 5;
		log.addLog(logTag, "Method : End", 3);
	}

	/**
	 * Builds objects 1 to 4, the xref table and the trailer into one text block after all pages.
	 * Each object's offset is fileSize plus the length of the text accumulated so far. The
	 * argument becomes the /Creator string.
	 */
	private int writeFooter(String mimeType) {

		log.addLog(logTag, "Method : Begin", 3);
		int xrefOffset;
		PdfImage image;
		String kids;
		int objectAddress;
		int objById;
		if (null == mimeType) {
			log.addLog(logTag, "result : PFU_PDF_CREATOR_RTN_ERR_PARAM",
					3);
			log.addLog(logTag, "Method : End", 3);
			return ERROR_PDF_CREATOR_RTN_ERR_PARAM;
		}

		// Object 1, the page tree, starts right where the last page's content object ended.
		setXrefEntry(1, document.fileSize);
		kids = "";
		image = document.firstImage;

		Formatter formatter = new Formatter();
		while (image != null) {
			// Lists every page object number in insertion order as the /Kids references.
			formatter.format(" %010d 0 R", image.objectNumber);
			image = image.nextImage;
		}
		kids = formatter.toString();
		formatter.close();

		formatter = new Formatter();
		formatter
				.format("1 0 obj\n"
						+ "<< /Type /Pages /Kids [%s ] /Count %05d >>\n"
						+ "endobj\n", kids, document.pageCount);
		// The formatter keeps all text written so far, so its total length is the offset of the
		// next object relative to fileSize.
		objectAddress = formatter.toString().getBytes().length;

		setXrefEntry(2, document.fileSize + objectAddress);
		formatter.format("2 0 obj\n"
				+ "<< /Type /Catalog /Pages 1 0 R /Outlines 4 0 R "
				+ ">>\nendobj\n");
		// This works out to objectAddress equal to the total length so far, which is where object
		// 3 begins.
		objectAddress += (formatter.toString().getBytes().length - objectAddress);

		Date now = new Date();
		final String dateFormat = "yyyyMMddHHmmssZ";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		// SimpleDateFormat's Z gives an offset such as +0900, which the next step rewrites to
		// +09'00' for the PDF date string.
		String nowtime = sdf.format(now);
		// turn the zone offset "+hhmm" into "+hh'mm'"
		nowtime = nowtime.substring(0, nowtime.length() - 2) + "'"
				+ nowtime.substring(nowtime.length() - 2) + "'";

		Object arg[] = { mimeType, "1.0", nowtime, nowtime };
		setXrefEntry(3, document.fileSize + objectAddress);
		formatter
				.format("3 0 obj\n"
						+ "<< /Creator(%s) /Producer(PFU PDF Scan Library %s) /CreationDate(D:%s) /ModDate(D:%s) "
						+ ">>\nendobj\n", arg);
		objectAddress += (formatter.toString().getBytes().length - objectAddress);

		setXrefEntry(4, document.fileSize + objectAddress);
		formatter.format("4 0 obj\n" + "<< /Type /Outlines /Count 0 >>\n"
				+ "endobj\n");
		objectAddress += (formatter.toString().getBytes().length - objectAddress);

		// The offset of the xref keyword, which startxref in the trailer points to.
		xrefOffset = document.fileSize + objectAddress;

		// One subsection covering numbers 0 to objectCount - 1. Entry 0 is the fixed free-list
		// head.
		formatter.format("xref\n" + "0 %010d\n" + "0000000000 65535 f \n",
				document.objectCount);
		int xref_chunkIndex = 0;
		document.currentXrefChunk = (String[]) document.xrefChunks
				.get(xref_chunkIndex);
		// Entry 0 was never set, so the null check skips it; every number
		// from 1 to objectCount - 1 has an entry.
		for (objById = 0; objById < document.objectCount; objById++) {
			int xref_chunkIndex_for_objById;

			// The chunk is switched only when objById crosses a 2000-object boundary.
			xref_chunkIndex_for_objById = objById / XREF_CHUNK_SIZE;

			if (xref_chunkIndex != xref_chunkIndex_for_objById) {

				xref_chunkIndex = xref_chunkIndex_for_objById;

				document.currentXrefChunk = (String[]) document.xrefChunks
						.get(xref_chunkIndex);
			}
			if (document.currentXrefChunk[objById - xref_chunkIndex
					* XREF_CHUNK_SIZE] != null)
				formatter
						.format("%s",
								document.currentXrefChunk[objById
										- xref_chunkIndex * XREF_CHUNK_SIZE]);
		}

		// /Size is objectCount: with two pages the numbers run from 0 to 10, so /Size is 11. The
		// %%%% in the format prints %%EOF.
		formatter
				.format("trailer\n" + "<<\n"
						+ "/Size %010d\n" + "/Root 2 0 R\n"
						+ "/Info 3 0 R\n" + ">>\n" + "startxref\n"
						+ "%020d\n" + "%%%%EOF\n", document.objectCount,
						xrefOffset);

		document.trailer = formatter.toString().getBytes();
		// Adds the trailer to fileSize so the logged final size matches the bytes written.
		document.fileSize += document.trailer.length;
		formatter.close();

		int header_size = 0;
		int footer_size = 0;

		header_size = document.header.length;
		footer_size = document.trailer.length;
		int imagedata_size = 0;

		if (header_size != 0 && footer_size != 0
				&& document.fileSize > header_size + footer_size) {
			imagedata_size = document.fileSize;
		}

		log.addLog(logTag, "Method : End", 3);

		return PFU_PDF_CREATOR_RTN_OK;
	}

	/**
	 * Builds the page object followed by the image XObject header, ending at "stream\n" so the raw
	 * image bytes can follow directly. It records the image object's offset and advances
	 * objectCount once, and it adds its own length to fileSize.
	 */
	private byte[] buildImageObject(PdfImage image) {
		log.addLog(logTag, "Method : Begin", 3);
		byte[] data = null;
		int objectAddress = 0;

		Formatter formatter = new Formatter();

		if (image.format == JPEG_IMAGE) {
			// The page references the image as objectCount+1 and its contents as objectCount+2,
			// which are the numbers this method and buildContentObject assign next.
			formatter
					.format("%010d 0 obj\n"
							+ "<< /Type /Page /Parent 1 0 R "
							+ "/Resources << /XObject << /Im%05d %010d 0 R >> "
							+ "%s" + "/MediaBox [ 0 0 %010d.%02d %010d.%02d ] "
							+ "/Contents %010d 0 R >>\n" + "endobj\n",
							document.objectCount,
							document.imageIndex,
							document.objectCount + 1,
							(image.colorComponents == 3) ? "/ProcSet [ /PDF /ImageC ] >> "
									: "/ProcSet [ /PDF /ImageB ] >> ",
							(int) image.scaledWidth,
							(int) ((image.scaledWidth * 100) % 100),
							(int) image.scaledHeight,
							(int) ((image.scaledHeight * 100) % 100),
							document.objectCount + 2);

			// The image object begins right after the page object. fileSize still points at the
			// page object here.
			objectAddress = document.fileSize
					+ formatter.toString().getBytes().length;

			document.objectCount++;
			setXrefEntry(-1, objectAddress);
			formatter
					.format("%010d 0 obj\n"
							+ "<< /Type /XObject /Subtype /Image /Name /Im%05d "
							+ "/Width %010d /Height %010d /BitsPerComponent 8 "
							+ "/Filter /DCTDecode "

							+ "%s" + "%s" + "/Length %020d >>\n" + "stream\n",
							document.objectCount, document.imageIndex,
							image.width, image.height,
							(image.colorComponents == 3) ? "/ColorSpace /DeviceRGB     "
									: "/ColorSpace /DeviceGray    ",
							(image.colorComponents == 3) ? "/Decode [ 0.0 1.0 0.0 1.0 0.0 1.0 ]\n"
									: "/Decode                                                [ 0.0 1.0 ]\n",
							image.dataSize);
			// The /Length value is the exact count of image bytes addImage copies next.
			data = formatter.toString().getBytes();

			document.fileSize += data.length;
			formatter.close();
		} else {
			// This branch serves TIFF images. It describes the data as 1-bit gray CCITT fax with K
			// -1, sized by the image's pixel width and height.
			formatter.format(
					"%010d 0 obj\n"
							+ "<< /Type /Page /Parent 1 0 R "
							+ "/Resources << /XObject << /Im%05d %010d 0 R >> "
							+ "/ProcSet [ /PDF /ImageB ] >> "
							+ "/MediaBox [ 0 0 %010d.%02d %010d.%02d ] "
							+ "/Contents %010d 0 R >>\n" + "endobj\n",
					document.objectCount, document.imageIndex,
					document.objectCount + 1, (int) image.scaledWidth,
					(int) ((image.scaledWidth * 100) % 100),
					(int) image.scaledHeight,
					(int) ((image.scaledHeight * 100) % 100),
					document.objectCount + 2);
			objectAddress = document.fileSize
					+ formatter.toString().getBytes().length;

			document.objectCount++;
			setXrefEntry(-1, objectAddress);
			formatter
					.format("%010d 0 obj\n"
							+ "<< /Type /XObject /Subtype /Image /Name /Im%05d "
							+ "/Width %010d /Height %010d /BitsPerComponent 1 "
							+ "/Filter /CCITTFaxDecode "
							+ "/ColorSpace /DeviceGray    "
							+ "/DecodeParms << /K -1 /Columns %010d /Rows %010d "
							+ ">>\n"

					 + "/Length %020d >>\n" + "stream\n",
							document.objectCount, document.imageIndex,
							image.width, image.height, image.width,
							image.height, image.dataSize);
			data = formatter.toString().getBytes();
			document.fileSize += data.length;
			formatter.close();
		}
		log.addLog(logTag, "Method : End", 3);

		return data;
	}

	/**
	 * Closes the image stream, then builds the content stream that draws the image across the
	 * whole page. It uses two object numbers: one for the content object and one moved past it,
	 * ready for the next page.
	 */
	private byte[] buildContentObject(PdfImage image) {
		log.addLog(logTag, "Method : Begin", 3);
		byte[] data = null;
		int objectAddress = 0;
		String contentBuffer = null;

		Formatter formatter = new Formatter();
		// Ends the image stream that buildImageObject opened. The content object's offset is
		// measured after this text.
		formatter.format("\nendstream\nendobj\n");

		objectAddress = document.fileSize
				+ formatter.toString().getBytes().length;

		// This number is page+2, matching the /Contents reference in the page object.
		document.objectCount++;

		setXrefEntry(-1, objectAddress);
		Object[] arg = new Object[3];

		// build content stream
		Formatter f1 = new Formatter();
		// The cm matrix scales the image's unit square to the page size in points. 612.5 prints as
		// 0000000612.50, the integer part followed by two-digit hundredths.
		f1.format("q %010d.%02d 0 0 %010d.%02d 0 0 cm /Im%05d Do Q\n",
				(int) (image.scaledWidth - 0), (int) (((image.scaledWidth - 0) * 100) % 100),
				(int) (image.scaledHeight - 0), (int) (((image.scaledHeight - 0) * 100) % 100),
				document.imageIndex);
		contentBuffer = f1.toString();
		f1.close();

		arg[0] = document.objectCount;
		// /Length is the byte count of the content stream text alone.
		arg[1] = contentBuffer.getBytes().length;
		arg[2] = contentBuffer;
		formatter.format("%010d 0 obj\n"
				+ "<< /Length %010d >>\n" + "stream\n" + "%s"
				+ "endstream\n" + "endobj\n", arg);

		data = formatter.toString().getBytes();
		document.fileSize += data.length;
		document.objectCount++;
		// Moves to the next image name, so the second page uses /Im00001.
		document.imageIndex++;
		formatter.close();
		log.addLog(logTag, "Method : End", 3);

		return data;
	}

	/**
	 * Status codes returned by addImage and finish. 0 means success, and every error is negative.
	 */
	private static final int PFU_PDF_CREATOR_RTN_OK = 0;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_NO_MEM = -15;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_PARAM = -1;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_STATUS = -10;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_FILE_NOT_EXIST = -13;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_FILE_NOT_WRITABLE = -11;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_IMAGE_NOT_VALIDATE = -14;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_PAGE_ZERO = -17;
	private static final int ERROR_PDF_CREATOR_RTN_ERR_MAX_IMAGE_PDF_SIZE_OVER = -18;

	private static final int TIFF_IMAGE = 0;
	private static final int JPEG_IMAGE = 1;
	private static final int UNKNOWN_IMAGE = 255;

	// Definition of the TIFF tags
	private static final int TIFFTAG_IMAGEWIDTH = 256;
	private static final int TIFFTAG_IMAGELENGTH = 257;
	private static final int TIFFTAG_STRIPOFFSETS = 273;
	private static final int TIFFTAG_STRIPBYTECOUNTS = 279;
	private static final int TIFFTAG_XRESOLUTION = 282;
	private static final int TIFFTAG_YRESOLUTION = 283;

	/**
	 * Number of xref entries per chunk in PdfDocument.xrefChunks.
	 */
	private static final int XREF_CHUNK_SIZE = 2000;

	/**
	 * Images whose data ends past this size are streamed from the file instead of copied from
	 * imageData.
	 */
	private static final int OUT_FILE_BUFFER_SIZE = 512 * 1024;
	/**
	 * Upper bound on the bytes readImageInfo buffers and the parsers can inspect.
	 */
	private static final int IN_FILE_BUFFER_SIZE = 512 * 1024;

}
