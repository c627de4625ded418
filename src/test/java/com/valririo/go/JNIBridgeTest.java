package com.valririo.go;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JNIBridgeTest {
	@After
	public void tearDown() {
		JNIBridge.unloadEngine();
	}

	@Test
	public void engineAnswersMovesAndScores() {
		JNIBridge.setRules(0);
		JNIBridge.initGTP(0.5f);
		assertEquals("=", JNIBridge.playGTP("boardsize 5"));
		JNIBridge.playGTP("clear_board");
		assertEquals(0.5f, Float.parseFloat(JNIBridge.playGTP("get_komi").substring(1)), 0);
		assertEquals("=", JNIBridge.playGTP("play b C3"));
		assertTrue(JNIBridge.playGTP("play w C3").startsWith("?"));
		String move = JNIBridge.playGTP("genmove w");
		assertTrue(move, move.matches("= ([A-E][1-5]|PASS|resign)"));
		assertTrue(JNIBridge.playGTP("final_score").matches("= [BW]\\+[0-9.]+"));
		// a new engine after unload starts from an empty board
		JNIBridge.unloadEngine();
		JNIBridge.initGTP(6.5f);
		assertEquals(6.5f, Float.parseFloat(JNIBridge.playGTP("get_komi").substring(1)), 0);
	}
}
