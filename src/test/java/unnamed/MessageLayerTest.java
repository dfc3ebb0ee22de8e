/*
 * Round-trips a tree of nodes through the message schema that RecipeFeedManager builds, checks
 * that writing an unregistered tag fails, and compares the Base64 class with the JDK encoder and
 * decoder on a serialized request and on short inputs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The message codec with the tag list RecipeFeedManager registers, and the GET fallback's Base64. */
public class MessageLayerTest {

	private static MessageSchema schema() {
		// No midlet and no URL: only the schema is wanted, no queue is started.
		return new RecipeFeedManager(null, null).serializer;
	}

	/**
	 * Writes the node through the schema into a fresh byte array; an IOException from the schema,
	 * such as the one for an unknown tag, passes to the caller.
	 */
	private static byte[] write(MessageSchema schema, TreeNode node) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		schema.write(node, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void everyValueTypeSurvivesTheRoundTrip() throws IOException {
		// The message mixes value kinds: strings with non-ASCII text, string attributes, an
		// Integer, a Long beyond int range, and raw bytes that include 0xff.
		TreeNode ingredient = new TreeNode("ingredient").withValue("Vetemj\u00f6l");
		ingredient.put("qty", "3 dl");
		ingredient.put("category", "Skafferi");
		TreeNode ingredients = new TreeNode("ingredients");
		ingredients.addChild(ingredient);
		TreeNode recipe = new TreeNode("recipe");
		recipe.addChild(new TreeNode("id").withValue("42"));
		recipe.addChild(ingredients);

		TreeNode page = new TreeNode("page");
		page.put("viewname", "mainMenu");
		page.put("viewcount", new Integer(3));
		page.put("viewtime", new Long(5000000000L));

		TreeNode message = new TreeNode("recipereply");
		message.addChild(recipe);
		message.addChild(new TreeNode("width").withValue(new Integer(176)));
		message.addChild(page);
		message.addChild(new TreeNode("imagedata").withValue(new byte[] { 1, 0, (byte) 0xff }));
		// No bytes at all differs from empty bytes for an image reply.
		message.addChild(new TreeNode("imagedata"));

		MessageSchema schema = schema();
		TreeNode read = schema.read(new DataInputStream(new ByteArrayInputStream(write(schema, message))));

		assertEquals("recipereply", read.name);
		// Children keep their order, so the two imagedata nodes are told apart by their positions
		// 3 and 4 rather than by name.
		assertEquals(5, read.children.length);
		TreeNode readRecipe = read.findChild("recipe");
		assertEquals("42", readRecipe.findChild("id").value);
		TreeNode readIngredient = readRecipe.findChild("ingredients").children[0];
		assertEquals("ingredient", readIngredient.name);
		assertEquals("Vetemj\u00f6l", readIngredient.value);
		assertEquals("3 dl", readIngredient.get("qty"));
		assertEquals("Skafferi", readIngredient.get("category"));
		assertEquals(new Integer(176), read.findChild("width").value);
		TreeNode readPage = read.findChild("page");
		// A node with attributes but no value reads back with a null value.
		assertNull(readPage.value);
		assertEquals("mainMenu", readPage.get("viewname"));
		assertEquals(new Integer(3), readPage.get("viewcount"));
		assertEquals(new Long(5000000000L), readPage.get("viewtime"));
		assertArrayEquals(new byte[] { 1, 0, (byte) 0xff }, (byte[]) read.children[3].value);
		assertNull(read.children[4].value);
	}

	/**
	 * Writing a tag the schema never registered must throw IOException.
	 */
	@Test(expected = IOException.class)
	public void unregisteredTagIsRefused() throws IOException {
		write(schema(), new TreeNode("nosuchtag"));
	}

	@Test
	public void getFallbackBase64DecodesToTheSameBytes() throws IOException {
		TreeNode request = new TreeNode("imageget");
		request.addChild(new TreeNode("id").withValue("1001"));
		request.addChild(new TreeNode("height").withValue(new Integer(120)));
		byte[] message = write(schema(), request);

		// The message, and lengths that end in two, one and no padding characters.
		byte[][] inputs = { message, { 7 }, { 7, 8 }, { 7, 8, 9 }, {} };
		// Inputs of length 1, 2 and 3 end in two, one and no '=' signs; the encoded text must
		// equal the JDK's exactly, and the JDK decoder must give back the input, the empty one
		// included.
		for (int i = 0; i < inputs.length; i++) {
			byte[] encoded = Base64.encode(inputs[i]);
			assertEquals(java.util.Base64.getEncoder().encodeToString(inputs[i]), new String(encoded, "US-ASCII"));
			assertArrayEquals(inputs[i], java.util.Base64.getDecoder().decode(encoded));
		}
	}
}
