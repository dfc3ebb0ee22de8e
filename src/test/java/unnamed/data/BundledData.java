/*
 * Generates the binary recipe files and the placeholder images that the program reads from its
 * classpath, writing them into the folder given as the first argument or else src/main/resources.
 * The RECIPES table is cut into consecutive equal slices, one per data file index. Each slice
 * yields an index file, holding ids, titles and category ids behind a length prefix, and a detail
 * file, holding headings, instructions and ingredient rows that point into the RecipeIngredients
 * catalog. Each row of the IMAGES table then becomes one solid-colour or fully transparent PNG.
 */
package unnamed.data;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.DataFileIndex;
import unnamed.RecipeIngredients;

/**
 * Writes the bundled data into src/main/resources (or the folder given): /D<i>N.data and
 * /D<i>D.data for i = 0 .. DataFileIndex.fileCount-1, two recipes per file, and the blank
 * placeholder PNGs. Run once by hand; its output is committed.
 */
public final class BundledData {

	/** id, title, category ids, heading text, instructions, ingredient lines of the catalog. */
	static final Object[][] RECIPES = {
		{ "1001", "Ugnsbakad lax med citron och dill", new int[] { 17, 11, 33, 35 }, "4 portioner<br>",
			"Sätt ugnen på 200 grader. Lägg laxen i en smord ugnsform och krydda med salt, peppar och citronskal. Pressa över citronsaften och baka mitt i ugnen ca 15 minuter. Strö över dillen och servera med kokt potatis.",
			new String[] { "4 bitar laxfilé, ca 500 g", "1 tsk salt", "1 krm svartpeppar", "rivet skal och pressad saft av 1/2 citron", "1/2 dl hackad dill", "600 g potatis" } },
		{ "1002", "Kycklinggryta med curry", new int[] { 18, 11, 133 }, "4 portioner<br>",
			"Skär kycklingen i bitar och bryn dem i en gryta. Hacka löken och fräs den med curryn. Häll på kokosmjölk och smula ner buljongtärningen. Låt småkoka under lock ca 15 minuter och smaka av med salt och peppar. Servera med kokt ris.",
			new String[] { "500 g kycklingfiléer", "1 gul lök", "1 tsk curry", "2 dl kokosmjölk", "1 hönsbuljongtärning", "salt och peppar", "2 1/2 dl jasminris" } },
		{ "1003", "Köttfärssås med pasta", new int[] { 157, 11, 34, 33 }, "4 portioner<br>",
			"Bryn köttfärsen i en stekpanna. Hacka lök och vitlök och stek dem med färsen. Tillsätt tomater, tomatpuré och oregano och låt sjuda ca 10 minuter. Smaka av med salt och peppar. Koka pastan och servera den med såsen och riven ost.",
			new String[] { "400 g köttfärs", "1 gul lök", "2 vitlöksklyftor", "1 burk krossade tomater, 400 g", "2 msk tomatpuré", "1 tsk torkad oregano", "salt och peppar", "300 g pasta", "Till servering:", "1/2 dl färskriven parmensanost" } },
		{ "1004", "Linssoppa", new int[] { 42, 21, 20, 34 }, "4 portioner<br>",
			"Hacka löken och skiva morötterna. Fräs dem i en kastrull. Tillsätt linser, tomater, buljong och sambal oelek och låt koka ca 15 minuter tills linserna är mjuka. Smaka av med salt och peppar.",
			new String[] { "2 dl röda linser", "1 gul lök", "2 morötter", "1 burk krossade tomater", "6 dl grönsaksbuljong", "1/2 tsk sambal oelek", "salt och svartpeppar" } },
		{ "1005", "Korvstroganoff", new int[] { 158, 11, 133, 34 }, "4 portioner<br>",
			"Skär korven i strimlor och hacka löken. Stek korv och lök i en stekpanna. Rör ner tomatpuré, senap och grädde och låt puttra några minuter. Servera med kokt ris.",
			new String[] { "400 g falukorv", "1 gul lök", "2 msk tomatpuré", "1 tsk fransk senap", "1 dl vispgrädde", "2 1/2 dl jasminris" } },
		{ "1006", "Räksallad med avokado", new int[] { 159, 32, 10 }, "4 portioner<br>",
			"Skala räkorna. Skölj och strimla salladen. Skär avokadon i klyftor och salladslöken i tunna skivor. Blanda allt på ett fat, pressa över citronsaften och strö över dill.",
			new String[] { "500 g räkor med skal", "150 g sallad, gärna olika sorter", "2 avokado, à 120 g", "1 knippe salladslök, ca 125 g", "pressad saft av 1/2 citron", "1/2 dl hackad dill" } },
		{ "1007", "Potatis- och purjolökssoppa", new int[] { 28, 21, 20 }, "4 portioner<br>",
			"Skala och tärna potatisen och skiva purjolöken. Koka dem i buljongen ca 20 minuter. Mixa soppan slät och rör i grädden. Smaka av med salt och peppar och strö över gräslök.",
			new String[] { "600 g potatis", "2 purjolökar", "6 dl grönsaksbuljong", "1 dl vispgrädde", "salt och vitpeppar", "1/2 dl hackad gräslök" } },
		{ "1008", "Äppelkaka", new int[] { 12, 152, 13 }, "8 bitar<br>",
			"Sätt ugnen på 175 grader. Rör smör och socker poröst och vispa i äggen ett i taget. Rör ner mjöl och bakpulver och bred smeten i en smord form. Tryck ner äppelklyftor i smeten och strö över kanel. Grädda ca 40 minuter.",
			new String[] { "4 äpplen", "125 g smör", "2 dl socker", "2 ägg", "2 dl vetemjöl", "1 tsk bakpulver", "1 tsk kanel" } },
		{ "1009", "Jordgubbssmoothie", new int[] { 26, 13 }, "2 glas<br>",
			"Mixa jordgubbar, banan, yoghurt och honung slätt. Häll upp i glas och servera direkt.",
			new String[] { "250 g frysta jordgubbar", "1 banan", "2 dl matyoghurt", "1 msk flytande honung" } },
		{ "1010", "Biff med rödvinssås", new int[] { 16, 11 }, "4 portioner<br>",
			"Krydda köttet med salt och peppar och stek det i smör ca 3 minuter per sida. Lägg köttet åt sidan. Häll rödvin och buljong i pannan och låt koka ihop till hälften. Servera med såsen och kokt potatis.",
			new String[] { "600 g ryggbiff", "1 msk smör", "salt och peppar", "Sås:", "1 dl rödvin", "2 1/2 dl köttbuljong", "1 kg potatis" } },
	};

	/** name, width, height, white (else transparent). */
	// Plain one-colour placeholders (null: transparent); the check marks and grades in two colours
	// so that on and off can be told apart, the bottom bar dark under its white labels.
	static final Object[][] IMAGES = {
		{ "splash", 240, 320, 0xffffff }, { "bottom-bar", 240, 20, 0x0f4d93 }, { "thisweekrecipe_bg", 240, 150, 0xffffff },
		{ "empty", 120, 90, 0xffffff }, { "separatorLine", 240, 2, 0xffffff },
		{ "tab1", 80, 20, 0xffffff }, { "tab2", 80, 20, 0xffffff }, { "tab3", 80, 20, 0xffffff },
		{ "tab1Selected", 80, 20, 0xffffff }, { "tab2Selected", 80, 20, 0xffffff }, { "tab3Selected", 80, 20, 0xffffff },
		{ "GG_logo", 120, 40, null }, { "bgTopCorner", 10, 10, null }, { "bgTopCorner_grey", 10, 10, null },
		{ "allrecipes", 16, 16, null }, { "top25Icon", 16, 16, null }, { "weeksMostVisitedIcon", 16, 16, null },
		{ "highestGradesIcon", 16, 16, null }, { "myGradesIcon", 16, 16, null },
		{ "favorite", 16, 16, null }, { "shoppingIcon", 16, 16, null }, { "arrow", 8, 8, null },
		{ "userGrade0", 12, 12, 0xc8c8c8 }, { "userGrade1", 12, 12, 0xffa000 }, { "grade0", 12, 12, 0xc8c8c8 },
		{ "grade1", 12, 12, 0xffa000 }, { "checkMark", 12, 12, 0xffffff }, { "checkMarkChecked", 12, 12, 0x0f4d93 },
	};

	public static void main(String[] args) throws IOException {
		// A relative default resolves against the working directory, so the run is meant to start
		// from the project root.
		File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
		// The result of mkdirs is not checked, so a folder that cannot be created surfaces as a
		// FileNotFoundException at the first FileOutputStream.
		dir.mkdirs();
		RecipeIngredients tables = new RecipeIngredients();
		// A List view is used so that indexOf can look up each ingredient line in the catalog with
		// String.equals.
		List<String> catalog = Arrays.asList(tables.ingredients);
		// This is integer division, so rows past perFile * fileCount are never written; for
		// example, 10 recipes over 4 files gives 2 each and leaves the last two out.
		int perFile = RECIPES.length / DataFileIndex.fileCount;
		for (int i = 0; i < DataFileIndex.fileCount; i++) {
			// The index part is built in memory first because the N file must begin with the byte
			// length of everything after it, which is known only once the block is complete.
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			DataOutputStream names = new DataOutputStream(block);
			// The detail file has no length prefix, so it streams straight to disk.
			DataOutputStream details = new DataOutputStream(new FileOutputStream(new File(dir, "D" + i + "D.data")));
			// CookbookServer's constructor reads the length prefix and then this count, and it
			// loops over exactly this many entries.
			names.writeInt(perFile);
			// File i holds RECIPES[i*perFile] to RECIPES[(i+1)*perFile-1]; with perFile 2, file 1
			// holds RECIPES[2] and RECIPES[3], at positions 0 and 1 within that file.
			for (int j = i * perFile; j < (i + 1) * perFile; j++) {
				Object[] recipe = RECIPES[j];
				int[] categories = (int[]) recipe[2];
				names.writeUTF((String) recipe[0]);
				names.writeUTF((String) recipe[1]);
				// The count comes before the ids so that a reader knows how many ints follow
				// before the next recipe's id.
				names.writeInt(categories.length);
				for (int c : categories)
					names.writeInt(c);
				// A row [0, 0, k] shows catalog line k whole, amount included. No groups.
				String[] lines = (String[]) recipe[5];
				// Detail records carry no id; the nth record lines up with the nth index entry
				// only because both are written in the same loop.
				details.writeUTF((String) recipe[3]);
				details.writeUTF((String) recipe[4]);
				// The row count is followed by three ints per ingredient row.
				details.writeInt(lines.length);
				for (String line : lines) {
					// The test k <= 0 rejects both -1, which covers a line that differs from the
					// catalog in any character, and the catalog's first entry at index 0.
					int k = catalog.indexOf(line);
					if (k <= 0)
						throw new IllegalStateException("not in the catalog: " + line);
					// In these rows the first two ints are always 0; only the catalog index
					// varies.
					details.writeInt(0);
					details.writeInt(0);
					details.writeInt(k);
				}
				// A second section follows with the same count and one 0 per ingredient line; for
				// example, 6 lines write 6 and then six zeros.
				details.writeInt(lines.length);
				for (int r = 0; r < lines.length; r++)
					details.writeInt(0);
			}
			// The detail file must be closed before the next file index opens a new stream, or its
			// buffered bytes may not reach disk.
			details.close();
			// The N file holds the block size as an int followed by the block verbatim, so a
			// 200-byte block gives a 204-byte file.
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "D" + i + "N.data")))) {
				// block.size() counts exactly the bytes that names wrote, since names wraps only
				// this block.
				out.writeInt(block.size());
				block.writeTo(out);
			}
		}
		for (Object[] image : IMAGES) {
			// A null colour selects ARGB, where pixel value 0 has alpha 0 and is transparent; a
			// colour selects RGB, where 0xrrggbb is drawn opaque.
			Integer colour = (Integer) image[3];
			BufferedImage png = new BufferedImage((Integer) image[1], (Integer) image[2],
					colour != null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			// Each pixel is set individually, so the width times height from the table decides how
			// many setRGB calls are made.
			for (int y = 0; y < png.getHeight(); y++)
				for (int x = 0; x < png.getWidth(); x++)
					png.setRGB(x, y, colour != null ? colour : 0);
			// The name column becomes the file name, and an existing file of that name is
			// replaced.
			ImageIO.write(png, "png", new File(dir, image[0] + ".png"));
		}
	}
}
