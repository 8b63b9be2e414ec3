/*
 * Checks the prompt sounds, the prompt sentences, the two recognition grammar files and the
 * rotating log files against files under /mnt/sdcard/leotech. Grammar and log tests write their
 * input files first and then compare what the code leaves on disk, so each test sets up the state
 * it reads. ShadowAssetSoundPool matches played sounds to asset files by their offset, and the
 * match is forgotten once checked.
 */
package com.leo.api.util;

import static com.leo.api.Host.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.leo.api.control.promptWord.PromptMusic;
import com.leo.api.control.promptWord.PromptParseFactory;
import com.leo.api.control.promptWord.PromptWord;
import com.leo.api.processor.MessageType;
import com.leo.stubs.ShadowAssetSoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The prompt sounds and words, the recognition grammars and the logs. */
@RunWith(RobolectricTestRunner.class)
public class PromptAndGrammarTest {

	private static final String GRAMMAR = "/mnt/sdcard/leotech/grammar/grammar.abnf";
	private static final String CALL = "/mnt/sdcard/leotech/grammar/callmother.mp3";

	@Test
	public void promptMusicLoadsTheThreePromptsAndPlaysThemById() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getInstance must run first, because it loads the prompts that play then looks up by id.
		PromptMusic.getInstance(app);
		PromptMusic.play(PromptMusic.LOW_BATTERY_ID);
		assertTrue(ShadowAssetSoundPool.wasAssetPlayed(app, "prompt/low_battery.mp3"));
		// Only the asset for the played id sounds.
		assertFalse(ShadowAssetSoundPool.wasAssetPlayed(app, "prompt/no_network.mp3"));
		PromptMusic.play(PromptMusic.SLOW_NETWORK_ID);
		assertTrue(ShadowAssetSoundPool.wasAssetPlayed(app, "prompt/slow_network_speed.mp3"));
	}

	@Test
	public void promptWordsAreParsedAndPickedInOrderOrAtRandom() {
		PromptParseFactory.parsePromptWord(RuntimeEnvironment.getApplication());
		assertEquals("你好，我是机器人小乐", PromptWord.introducePath);
		for (String sentences : new String[] { PromptWord.repeatedlyWrongAnswerTonePathStory, PromptWord.repeatedlyWrongAnswerTonePathDance,
				PromptWord.repeatedlyWrongAnswerTonePathMusic, PromptWord.repeatedlyWrongAnswerTonePathpeotry }) {
			// Each of these holds a single sentence with no comma, so randomPath returns it
			// unchanged.
			assertEquals(sentences, PromptWord.randomPath(sentences));
		}
		assertEquals("我不会这首歌，换一首试试", PromptWord.repeatedlyWrongAnswerTonePathMusic);
		assertTrue(Arrays.asList("a", "b").contains(PromptWord.randomPath("a,b")));

		// The shared counter is reset. orderPath moves it forward before picking, so "a,b,c" gives
		// b, then c, then wraps to a.
		MessageType.wrongOrder = 0;
		assertEquals("b", PromptWord.orderPath("a,b,c"));
		assertEquals("c", PromptWord.orderPath("a,b,c"));
		assertEquals("a", PromptWord.orderPath("a,b,c"));
	}

	@Test
	public void addWordsPutsThemAtTheHeadOfTheSimpleRule() throws Exception {
		write(GRAMMAR, "root $main;\n$main = $simple;\n$simple = 开灯|关灯;");
		assertEquals("root $main;\n$main = $simple;\n$simple = 开灯|关灯;", GrammarManager.getGrammar());
		// New words go before the existing alternatives of $simple, and the result is saved to the
		// file.
		GrammarManager.addWords(new java.util.ArrayList<String>(Arrays.asList("开窗", "关窗")));
		assertEquals("root $main;\n$main = $simple;\n$simple = 开窗|关窗|开灯|关灯;", GrammarManager.getGrammar());
		assertEquals(GrammarManager.getGrammar(), FileUtils.readFileSdcardFile(GRAMMAR));

		write(GRAMMAR, "");
		// With the file empty and the cached grammar cleared, a default grammar is built and the
		// new word is placed first in it.
		ReflectionHelpers.setStaticField(GrammarManager.class, "mGrammar", null);
		GrammarManager.addWords(new String[] { "唱歌" });
		assertTrue(GrammarManager.getGrammar().startsWith("#ABNF 1.0 UTF-8;"));
		assertTrue(FileUtils.readFileSdcardFile(GRAMMAR).endsWith("$simple = 唱歌|图们|灯光全开|开灯;"));
	}

	@Test
	public void callGrammarTakesNewWordsAfterItsTagOnce() throws Exception {
		write(CALL, "<dialcmd>:妈妈|\n");
		// A word containing a space is quoted, a duplicate of an existing word is kept only once,
		// and the line is saved ending in \r\n.
		FileUtils.addGrammar(new java.util.ArrayList<String>(Arrays.asList("爸爸", "call mom", "妈妈")));
		assertEquals("<dialcmd>:\"call mom\"|爸爸|妈妈|\r\n", FileUtils.readFileSdcardFile(CALL));
		FileUtils.addGrammar(new java.util.ArrayList<String>(Arrays.asList("妈")));
		assertEquals("<dialcmd>:妈|\"call mom\"|爸爸|妈妈|\r\n", FileUtils.readFileSdcardFile(CALL));

		// A file without the <dialcmd>: tag is left as it was.
		write(CALL, "短");
		FileUtils.addGrammar(new String[] { "爸爸" });
		assertEquals("短", FileUtils.readFileSdcardFile(CALL));
	}

	@Test
	public void logsKeepTenFilesDroppingTheOldest() throws Exception {
		File dir = new File(FileUtils.LOGDIR);
		dir.mkdirs();
		for (File old : dir.listFiles(new FileUtils.LogFileFilter())) {
			old.delete();
		}
		// Ten logs with increasing modification times make log00 the oldest.
		for (int i = 0; i < 10; i++) {
			File log = new File(dir, "log0" + i + ".txt");
			write(log.getPath(), "");
			log.setLastModified(1000000L * (i + 1));
		}
		// Writing to today's log, a new eleventh file, removes the oldest log so that ten remain.
		FileUtils.run("hello");
		assertFalse(new File(dir, "log00.txt").exists());
		String today = FileUtils.LOGDIR + "log" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
		assertTrue(FileUtils.readFileSdcardFile(today).endsWith(" run hello\r\n"));

		// The next write removes log01, the oldest remaining log.
		FileUtils.biz("bye");
		assertFalse(new File(dir, "log01.txt").exists());
		assertTrue(FileUtils.readFileSdcardFile(today).endsWith(" business bye\r\n"));
	}
}
