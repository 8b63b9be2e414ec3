/*
 * Checks LeoStripCard's magnetic-stripe and IC card reads. TTLHandler's static swipe and card
 * calls feed the input, and Cards turns each listener callback into a string. Track text goes in
 * as hex through tracks. Each check waits with Host.await until the event count reaches the
 * expected size, and a bounded await that returns false shows that no event came. Each test builds
 * a new reader and closes its port afterwards.
 */
package com.leo.api.cagome.stripcard;

import static com.leo.api.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.imagpay.ttl.TTLHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The card reader, played by the imagpay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeoStripCardTest {

	private final Cards cards = new Cards();
	private LeoStripCard reader;

	@Before
	public void setUp() {
		reader = new LeoStripCard(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		reader.closePort();
	}

	@Test
	public void swipedTracksBecomeCardsPassbooksOrFailuresUntilThePortCloses() throws Exception {
		// The second readCard call, made with another listener, never receives anything; every
		// result goes to cards.
		reader.readCard(cards);
		Cards other = new Cards();
		reader.readCard(other);

		// Track 1 (between % and ?) and track 2 (between ; and ?) make a bank card whose number is
		// the track-2 digits before =, here 6222021234567890. There is no track 3, so it is null.
		TTLHandler.swipe(tracks("%B6222^LI^4912?;6222021234567890=49121010000?"));
		await(() -> cards.events.size() == 1);
		assertEquals("card 6222021234567890 B6222^LI^4912 6222021234567890=49121010000 null", cards.events.get(0));

		// Track 2 with two = separators, plus a track 3 after +, makes a passbook: account
		// 1234567890, passbook number 0001, track 3 12345, and a null track 1.
		TTLHandler.swipe(tracks(";1234567890=0001=99?+12345?"));
		await(() -> cards.events.size() == 2);
		assertEquals("passbook 1234567890 0001 null 1234567890=0001=99 12345", cards.events.get(1));

		// Track 2 with no = fails with the track-parse failure message.
		TTLHandler.swipe(tracks(";1234567890?"));
		await(() -> cards.events.size() == 3);
		assertEquals("fail 磁道解析失败", cards.events.get(2));
		assertTrue(other.events.isEmpty());

		// Once the port is closed, a swipe produces no event within 1.5 s. clearSwipe then
		// discards that swipe.
		reader.closePort();
		TTLHandler.swipe(tracks(";1234567890=4912?"));
		assertFalse(com.leo.api.Host.await(() -> cards.events.size() > 3, 1500));
		TTLHandler.clearSwipe();

		reader.readCard(cards);
		// Closing the handler, reached by reflection, while a read is waiting reports the read
		// failure. A new readCard afterwards works again, and the next swipe gives a fifth event.
		ReflectionHelpers.<TTLHandler>getField(reader, "ttlHandler").close();
		await(() -> cards.events.size() == 4);
		assertEquals("fail 读卡失败", cards.events.get(3));
		reader.readCard(cards);
		TTLHandler.swipe(tracks(";1234567890=4912?"));
		await(() -> cards.events.size() == 5);
		TTLHandler.clearSwipe();
	}

	@Test
	public void anIcCardNumberIsReadOnce() throws Exception {
		// The IC number is reported once. A second card presented without another readICCard call
		// produces no event.
		reader.readICCard(cards);
		TTLHandler.presentIcCard("IC0001");
		await(() -> cards.events.size() == 1);
		assertEquals("ic IC0001", cards.events.get(0));
		TTLHandler.presentIcCard("IC0002");
		assertFalse(com.leo.api.Host.await(() -> cards.events.size() > 1, 1500));
		TTLHandler.takeIcCard();
	}

	/** Track data as the reader hands it over: hex, behind a 3-byte head and before a 1-byte tail. */
	private static String tracks(String text) {
		// Each char becomes two uppercase hex digits. For example, ';' is 3B and '1' is 31, so
		// ";1" encodes as AABBCC3B31DD.
		StringBuilder hex = new StringBuilder("AABBCC");
		for (char c : text.toCharArray()) {
			hex.append(String.format("%02X", (int) c));
		}
		return hex.append("DD").toString();
	}

	static class Cards implements onReadMegneticStripeCardFinishedListener {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onReadCardSucccess(CardInfo result, LeoStripCard card) {
			events.add("card " + result.getCardString() + " " + result.getTrack1() + " " + result.getTrack2() + " "
					+ result.getTrack3());
		}

		@Override
		public void onReadICCardSucccess(String no, LeoStripCard card) {
			events.add("ic " + no);
		}

		@Override
		public void onReadPassbookSuccess(Passbook result, LeoStripCard card) {
			events.add("passbook " + result.getAccountNo() + " " + result.getPassbookNo() + " " + result.getTrack1() + " "
					+ result.getTrack2() + " " + result.getTrack3());
		}

		@Override
		public void onReadCardFail(String error, LeoStripCard card) {
			events.add("fail " + error);
		}
	}
}
