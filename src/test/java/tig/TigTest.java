/*
 * Plain JUnit tests for the tig utilities, with no Android involved. They check locale fallback in
 * TigBundle and typed getters on TigProperties. They check a Zip round trip and that an entry
 * outside the target folder is refused. They also check Matrix3 inversion and Maths.modX. Files
 * are written under a TemporaryFolder that JUnit removes after each test.
 */
package tig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tig.maths.Maths;
import tig.maths.Matrix3;

public class TigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bundleFallsBackFromCountryToLanguageToRoot() {
		Properties p = new Properties();
		p.setProperty("title", "Title");
		p.setProperty("title_fr", "Titre");
		p.setProperty("title_fr_CA", "Titre canadien");
		p.setProperty("plain", "Plain");
		p.setProperty("greet_de", "Hallo");

		// fr_CA finds the key with the full language and country suffix.
		TigBundle canada = new TigBundle(p, new Locale("fr", "CA"));
		assertEquals("Titre canadien", canada.getString("title"));

		TigBundle france = new TigBundle(p, new Locale("fr", "FR"));
		// With no title_fr_FR, lookup falls back to title_fr; plain exists only as the root key.
		assertEquals("Titre", france.getString("title"));
		assertEquals("Plain", france.getString("plain"));
		// greet exists only as greet_de, so a French bundle gets an empty string, not the German
		// text.
		assertEquals("", france.getString("greet"));
	}

	@Test
	public void propertiesReadBackTypedAndArrayValues() {
		TigProperties p = new TigProperties();
		p.setIntArrayProperty("ids", new int[] { 3, -1, 42 });
		p.setDoubleProperty("height", 2.5);
		// TRUE in capitals must still read as true.
		p.setProperty("flag", "TRUE");
		p.setProperty("bad", "1,x,3");

		assertArrayEquals(new int[] { 3, -1, 42 }, p.getIntArrayProperty("ids"));
		assertEquals(2.5, p.getDoubleProperty("height"), 0);
		assertTrue(p.getBooleanProperty("flag"));
		// A missing key returns the default given.
		assertEquals(7, p.getIntProperty("missing", 7));
		int[] fallback = { 9 };
		// With a default, an unparsable element yields the default; without one it throws.
		assertArrayEquals(fallback, p.getIntArrayProperty("bad", fallback));
		try {
			p.getIntArrayProperty("bad");
			fail("a bad element must throw");
		} catch (RuntimeException expected) {
			// The message quotes the offending element.
			assertTrue(expected.getMessage().contains("'x'"));
		}
	}

	@Test
	public void zipRoundTripAndRefusalOfEntryOutsideTarget() throws IOException {
		File src = tmp.newFile("log.txt");
		// Non-ASCII text checks that bytes come back unchanged.
		byte[] text = "line one\nligne deux été, 5 €\n".getBytes(StandardCharsets.UTF_8);
		Files.write(src.toPath(), text);
		File zip = new File(tmp.getRoot(), "out.zip");
		Zip.zipFiles(zip.getPath(), new String[] { src.getPath() });

		// Entry names are the paths as given, so unzipFile makes their parent folders.
		File out = tmp.newFolder("out");
		Zip.unzipFile(zip.getPath(), out.getPath());
		// The full path of src becomes a subpath under out.
		assertArrayEquals(text, Files.readAllBytes(new File(out, src.getPath()).toPath()));

		File evil = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(evil))) {
			// The entry name climbs one level above whatever folder it is unpacked into.
			z.putNextEntry(new ZipEntry("../escaped.txt"));
			z.write('x');
		}
		File target = tmp.newFolder("target");
		try {
			Zip.unzipFile(evil.getPath(), target.getPath());
			fail("an entry outside the target must be refused");
		} catch (IOException expected) {
			// Nothing may appear beside the target folder.
			assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		}
	}

	@Test
	public void matrixTimesItsInverseIsIdentity() {
		// The determinant is 2(3·4 − 2·1) − 1(1·4 − 2·1) = 20 − 2 = 18, so the matrix is
		// invertible.
		Matrix3 m = new Matrix3(2, 1, 0,
								1, 3, 2,
								1, 1, 4);
		Matrix3 product = Matrix3.mul(m, Matrix3.invert(m));
		Matrix3 id = Matrix3.getIdentityMatrix();
		double[] got = { product.m00, product.m01, product.m02, product.m10, product.m11, product.m12, product.m20, product.m21, product.m22 };
		double[] want = { id.m00, id.m01, id.m02, id.m10, id.m11, id.m12, id.m20, id.m21, id.m22 };
		// All nine entries must match the identity within 1e-12.
		assertArrayEquals(want, got, 1e-12);
	}

	@Test
	public void modXKeepsTheSignOfItsValue() {
		// -7 = -2·3 − 1, so the result is -1 with the sign of -7, where a floor modulo would give
		// 2.
		assertEquals(-1, Maths.modX(-7, 3), 1e-12);
	}
}
