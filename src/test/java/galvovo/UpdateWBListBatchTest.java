/*
 * Tests UpdateWBListBatch end to end against the CameraStandIn, reached over TFTP on 127.0.0.1.
 * Each test writes a CSV file to a temporary folder, checks it with update_WBListBatch_start,
 * sends it with sendWBListFile, and reads back the file the camera saved under StandIn.FOLDER. The
 * tests pin down how rows are normalised to tab-separated text, which rows are dropped, how GBK
 * input is told from UTF-8, and which codes refuse a bad path.
 */
package galvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateWBListBatchTest {
	@TempDir
	Path dir;

	/** uploads the CSV to the stand-in and returns what it received, read as the camera's GB2312 */
	private String upload(byte[] csv, int nType, int nCharset, String strReceived) throws Exception {
		StandIn.camera();
		Path path = Files.write(dir.resolve("list.csv"), csv);
		File received = new File(StandIn.FOLDER, strReceived);
		// Removing any earlier copy makes sure the file read back was written by this upload.
		received.delete();
		UpdateWBListBatch wbList = new UpdateWBListBatch("127.0.0.1", StandIn.TFTP_PORT, path.toString(), nType, nCharset);
		// The start check is called first and then the send; each must return 1 here.
		assertEquals(1, wbList.update_WBListBatch_start());
		assertEquals(1, wbList.sendWBListFile());
		return new String(Files.readAllBytes(received.toPath()), "GB2312");
	}

	@Test
	void validRowsArriveNormalisedAndBrokenRowsAreSkipped() throws Exception {
		StringBuilder csv = new StringBuilder("plate,date begin,date end,time begin,time end,type,remark\r\n");
		StringBuilder expected = new StringBuilder();
		for (int i = 1; i <= 12; i++) {	//more than one 512-byte TFTP block
			// For i = 3, "A10003,2024-1-3,2025/12/31,8:0:0,..." must arrive as
			// "A10003\t2024/01/03\t2025/12/31\t08:00:00\t18:30:00\tW\tr3", with zero padding and
			// slashes. Rows 1 to 9 are 52 bytes and rows 10 to 12 are 54 bytes, 630 bytes in all,
			// so the send crosses a block boundary.
			csv.append("A1000" + i + ",2024-1-" + i + ",2025/12/31,8:0:0,18:30:00,W,r" + i + "\r\n");
			expected.append("A1000" + i + "\t2024/01/" + String.format("%02d", i) + "\t2025/12/31\t08:00:00\t18:30:00\tW\tr" + i + "\n");
		}
		// A tab-separated row with only five fields is still accepted. It arrives with type W and
		// an empty remark, and 2024-02-29 passes as a leap day.
		csv.append("京B12345\t2024-02-29\t2024-02-29\t00:00:00\t23:59:59\n");
		expected.append("京B12345\t2024/02/29\t2024/02/29\t00:00:00\t23:59:59\tW\t\n");
		// Each of these five rows breaks the one rule named in its remark, and none appears in the
		// expected text; the header row is dropped as well.
		csv.append("C1,2023-02-30,2024-01-01,00:00:00,23:59:59,W,no such date\n");
		csv.append("C2,2024-03-01,2024-02-29,00:00:00,23:59:59,W,end date before begin\n");
		csv.append("C3,2024-01-01,2024-12-31,10:00:00,10:00:00,W,end time not after begin\n");
		csv.append("C4,2024-01-01,2024-12-31,00:00:00,23:59:60,W,no such time\n");
		csv.append("C5,2024-01-01,2024-12-31,00:00:00,23:59:59,X,type neither W nor B\n");
		// The camera saves type 0 as whitelist_ex.txt.
		assertEquals(expected.toString(), upload(csv.toString().getBytes(StandardCharsets.UTF_8), 0, 0, "whitelist_ex.txt"));
	}

	@Test
	void gbkFileIsToldFromUtf8AndArrivesAsWhitelistTxt() throws Exception {
		String strRow = "京A12345,2024-01-01,2024-12-31,00:00:00,23:59:59,B,黑名单\n";
		byte[] gbk = strRow.getBytes("GBK");
		// The GBK bytes of this row fail isUTF8 while its UTF-8 bytes pass, so the check separates
		// the two encodings.
		assertFalse(UpdateWBListBatch.isUTF8(gbk));
		assertTrue(UpdateWBListBatch.isUTF8(strRow.getBytes(StandardCharsets.UTF_8)));
		// With type 1 and charset 1, the Chinese plate and remark survive the conversion and the
		// file arrives as whitelist.txt.
		assertEquals("京A12345\t2024/01/01\t2024/12/31\t00:00:00\t23:59:59\tB\t黑名单\n", upload(gbk, 1, 1, "whitelist.txt"));
	}

	@Test
	void missingFileAndNotCsvAreRefused() throws Exception {
		// A path that does not exist gives 5, and an existing file without a .csv name gives 3.
		assertEquals(5, new UpdateWBListBatch("127.0.0.1", StandIn.TFTP_PORT, dir.resolve("none.csv").toString(), 0, 0).update_WBListBatch_start());
		Path txt = Files.write(dir.resolve("list.txt"), "A1,2024-01-01,2024-12-31,00:00:00,23:59:59\n".getBytes());
		assertEquals(3, new UpdateWBListBatch("127.0.0.1", StandIn.TFTP_PORT, txt.toString(), 0, 0).update_WBListBatch_start());
	}
}
