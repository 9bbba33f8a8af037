/*
 * Tests recognition against alice and bob, enrolled once into a static temporary directory shared
 * by every test, with carol as a speaker who is never enrolled. printed runs a main program while
 * capturing standard output, and probe maps a speaker name to that speaker's probe WAV. The checks
 * cover choosing the best target, ordering array results by name when the third argument is 1 and
 * by score when it is 2, accepting or rejecting in Verify against a threshold, and empty or
 * missing inputs.
 */
package com.welvonex.requests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.tallarix.requests.Enrollment;

/**
 * Runs in stubs/ against alice and bob, registered by Enrollment; carol stays unregistered.
 */
class RecognizeTest {
	@TempDir
	static Path targets;

	/**
	 * Lets lambdas that call a main throwing checked exceptions be passed to printed.
	 */
	interface Main {
		void run() throws Exception;
	}

	@BeforeAll
	static void register() throws Exception {
		// Each enrollment must return 0; an assertion failure here stops every test in the class.
		for (String name : new String[] {"alice", "bob"})
			assertEquals(0, Enrollment.addFile(Files.copy(Path.of("voices/" + name + ".wav"), targets.resolve(name + ".wav")).toString()));
	}

	static String printed(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	static String probe(String name) {
		return "voices/probes/" + name + ".wav";
	}

	@Test
	void bestTargetIsTheProbesSpeaker() throws Exception {
		String out = printed(() -> TestVerify.main(new String[] {probe("alice"), targets.toString()}));
		assertTrue(out.contains("Quantity of target models is limited: 0\nQuantity of targets: 2\nTarget: alice\nFAR: "), out);
		assertEquals("bob", Recognize.getMaxResult(probe("bob"), targets.toString(), 2).target_name);
	}

	@Test
	void arrayResultsAreOrderedByScoreOrName() throws Exception {
		String out = printed(() -> TestVerifyArray.main(new String[] {probe("bob"), targets.toString()}));
		assertTrue(out.indexOf("target: bob") >= 0 && out.indexOf("target: bob") < out.indexOf("target: alice"), out);
		Results[] byName = Recognize.getArrayResults(probe("bob"), targets.toString(), 1);
		assertArrayEquals(new String[] {"alice", "bob"}, Arrays.stream(byName).map(r -> r.target_name).toArray());
		Results[] byScore = Recognize.getArrayResults(probe("bob"), targets.toString(), 2);
		// With score ordering, the first result has both the higher logScore and the lower FAR, so
		// the two measures must move in opposite directions.
		assertTrue(byScore[0].logScore > byScore[1].logScore && byScore[0].errorFA_percent < byScore[1].errorFA_percent);
	}

	@Test
	void verifyAcceptsRegisteredAndRejectsOtherSpeaker() throws Exception {
		int registered = Recognize.getMaxResult(probe("alice"), targets.toString(), 2).errorFA_percent;
		int other = Recognize.getMaxResult(probe("carol"), targets.toString(), 2).errorFA_percent;
		// The FAR values are in thousandths of a percent, since they are divided by 1000.0 when
		// printed. The threshold is their midpoint in whole percent, for example 200 and 40000
		// give 40200 / 2000 = 20. Because integer division truncates, the next line checks that 20
		// * 1000 = 20000 really lies between the two values.
		String threshold = String.valueOf((registered + other) / 2000);
		assertTrue(registered <= Integer.parseInt(threshold) * 1000 && Integer.parseInt(threshold) * 1000 < other, threshold);
		String out = printed(() -> Verify.main(new String[] {threshold, probe("alice"), targets.toString()}));
		// The expected text prints the FAR divided by 1000.0, so 200 would appear as 0.2%.
		assertTrue(out.contains("Accepted (FAR: " + registered / 1000.0 + "%) with target: alice"), out);
		out = printed(() -> Verify.main(new String[] {threshold, probe("carol"), targets.toString()}));
		assertTrue(out.contains("Rejected (FAR: " + other / 1000.0 + "%)"), out);
	}

	@Test
	void noTargetsAndMissingProbe(@TempDir Path empty) throws Exception {
		// An empty directory and a directory that does not exist both count as zero targets; with
		// no targets the array result is null, and a missing probe file makes the best result
		// null.
		assertEquals(0, Recognize.getQntTargets(empty.toString()));
		assertEquals(0, Recognize.getQntTargets(empty.resolve("missing").toString()));
		assertNull(Recognize.getArrayResults(probe("alice"), empty.toString(), 2));
		assertNull(Recognize.getMaxResult(probe("nobody"), targets.toString(), 2));
	}
}
