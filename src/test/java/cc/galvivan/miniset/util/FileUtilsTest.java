/*
 * Checks FileUtils renaming for backup and restore when the target name is already taken, and that
 * copying a stream into a file does not depend on available(). Each call gets a Setting carrying
 * the file path and an enabled flag, built by one helper.
 */
package cc.galvivan.miniset.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.galvivan.miniset.beans.Setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Setting setting(File file, boolean enabled) {
        Setting setting = new Setting();
        setting.setValue(file.getPath());
        setting.setEnabled(enabled);
        return setting;
    }

    @Test
    public void renamesAreNumberedWhenTheNameIsTaken() throws IOException {
        File news = folder.newFile("news.json");
        folder.newFile("news.json.bak");
        // news.json.bak is taken, so the backup gets a number before the first dot:
        // news_1.json.bak.
        FileUtils.backupFile(setting(news, false));
        assertFalse(news.exists());
        assertTrue(new File(folder.getRoot(), "news_1.json.bak").exists());

        File backup = folder.newFile("a.json.bak");
        folder.newFile("a.json");
        // Restoring strips .bak, and since a.json exists the file lands at a_1.json instead of
        // overwriting it.
        FileUtils.restoreBackup(setting(backup, true));
        assertFalse(backup.exists());
        assertTrue(new File(folder.getRoot(), "a_1.json").exists());
    }

    @Test
    public void copyReadsAStreamThatReportsNothingAvailable() {
        File target = new File(folder.getRoot(), "a.json");
        // available() always reports 0, so a copy that trusted it would write nothing; the two
        // bytes of {} must still arrive.
        FileUtils.copyStreamToFile(target.getPath(), new FilterInputStream(new ByteArrayInputStream("{}".getBytes())) {
            private int reads;

            @Override
            public int available() {
                return 0;
            }

            // Ends with an error a copy that would read nothing forever.
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Counts every read call; a copy that stops at end of stream needs only a few.
                if (++reads > 100) {
                    throw new IOException("no progress");
                }
                return super.read(b, off, len);
            }
        });
        assertEquals(2, target.length());
    }
}
