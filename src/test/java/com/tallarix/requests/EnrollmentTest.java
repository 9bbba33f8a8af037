/*
 * Tests enrollment, which registers a WAV copied into a temporary directory and expects a
 * non-empty .smsv model beside it plus two status lines on standard output. addFile must return -1
 * for a missing file and 1 for a file that is not a WAV, writing no model in the second case. The
 * last test launches both Enrollment and TestVerify as child JVMs in an empty working directory,
 * so no ubms/ folder is found and each must print the UBM error.
 */
package com.tallarix.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in stubs/, whose ubms/ holds the background speech, with the stand-in engines on
 * java.library.path.
 */
class EnrollmentTest {
	@TempDir
	Path dir;

	@Test
	void registersTargetBesideItsWav() throws Exception {
		Path wav = Files.copy(Path.of("voices/alice.wav"), dir.resolve("alice.wav"));
		// Output is captured by swapping System.out for an autoflushing stream over a buffer; the
		// original is restored in finally so a throwing main cannot leave later tests printing
		// into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Enrollment.main(new String[] {wav.toString()});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Quantity of program streams is limited: 0"), printed.toString());
		assertTrue(printed.toString().contains("File with target voice has been registered."), printed.toString());
		// The model name comes from the WAV's base name, so alice.wav yields alice.smsv in the
		// same directory.
		assertTrue(Files.size(dir.resolve("alice.smsv")) > 0);
	}

	@Test
	void missingFileAndNoWavAreErrors() throws Exception {
		assertEquals(-1, Enrollment.addFile(dir.resolve("nobody.wav").toString()));
		Path text = Files.writeString(dir.resolve("notes.wav"), "not a wav");
		assertEquals(1, Enrollment.addFile(text.toString()));
		assertTrue(Files.notExists(dir.resolve("notes.smsv")));
	}

	@Test
	void programsStopWithoutUbms() throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		for (String main : new String[] {"com.tallarix.requests.Enrollment", "com.welvonex.requests.TestVerify"}) {
			// The child keeps the parent's library path and classpath, but its working directory
			// is the fresh temp dir, which has no ubms/; merging stderr into stdout lets the
			// message match whichever stream it is written to.
			Process p = new ProcessBuilder(java, "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
					System.getProperty("java.class.path"), main, "voice.wav", ".").directory(dir.toFile()).redirectErrorStream(true).start();
			// readAllBytes blocks until the child closes its output, so the child has finished
			// printing before the check.
			String printed = new String(p.getInputStream().readAllBytes());
			assertTrue(printed.contains("Error: UBMs not loaded !\nUBMs not loaded..."), printed);
		}
	}
}
