/*
 * Runs a recipe service client: the constructor defines the message schema, the public request
 * methods build TreeNode requests and enqueue them, and handleMessage routes each reply by its
 * name into caches or into the midlet's catalog. Image and rating replies fill a small image
 * cache, a rating table and a table of raw image bytes, which getImage reads back in a fixed
 * order. Every request adds its listener to one shared pendingCallbacks list, and any handled
 * reply drains that list in full, so a listener may be woken by a reply to a different request.
 * Most request methods reset failureShown, and onFailure sets it so that only one error dialog is
 * shown per round.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RecipeFeedManager extends ServerClient {
	/**
	 * Keyed by image id; an entry is removed when that image's reply arrives, and the whole table
	 * is cleared on any failure.
	 */
	private Hashtable pendingLoads;

	private Hashtable versions; // feed id -> MessageInfo of its version reply

	private final AbstractCookbookMIDlet midlet;

	public Hashtable images; // image id -> image bytes

	/**
	 * Set by onFailure after showing the download error. The request methods reset it to false so
	 * the next failure is reported again.
	 */
	public boolean failureShown = false;

	/**
	 * Ratings keyed as "rate:" + id, holding an Integer. An entry is dropped when its image is
	 * evicted from imageStore.
	 */
	private Hashtable ratings;
	/**
	 * Image ids in the order they were cached, oldest at index 0; evictOldestImage removes from
	 * the front.
	 */
	private Vector cachedImageKeys;
	/**
	 * Eviction runs when imageStore holds this many entries or more. Each call removes only one
	 * entry.
	 */
	private int maxCachedImages = 3;
	/**
	 * Rows built by buildRecipeList from the latest top-recipes reply, in reply order.
	 */
	public Vector recipes;

	/**
	 * Holds decoded images under keys of the form "rss_" + id.
	 */
	private final ImageCache imageStore = new ImageCache();

	/**
	 * Shared by every kind of request, so a single reply notifies all waiting listeners at once.
	 */
	private Vector pendingCallbacks; // array of [UpdateListener, Object]

	public RecipeFeedManager(String feedAddress, AbstractCookbookMIDlet midlet) {
		super(feedAddress, midlet);
		this.midlet = midlet;

		this.pendingLoads = new Hashtable();
		this.recipes = new Vector();
		this.cachedImageKeys = new Vector();
		this.versions = new Hashtable();
		this.images = new Hashtable();
		this.ratings = new Hashtable();
		this.pendingCallbacks = new Vector();

		// Tags are written as -1 + n, so feedget gets 0 and pageid gets 43. The value 19 is not
		// assigned, the custom stats tags take 102 to 105, and errorreply uses -100.
		MessageSchema l = new MessageSchema();

		l.addCodec(new ValueCodec("feedget", -1 + 1, (byte) 0));
		l.addCodec(new ValueCodec("feedreply", -1 + 2, (byte) 0));

		// Images stuff
		l.addCodec(new ValueCodec("imageget", -1 + 3, (byte) 0));
		l.addCodec(new ValueCodec("imagereply", -1 + 4, (byte) 0));
		l.addCodec(new ValueCodec("item", -1 + 5, (byte) 0));
		l.addCodec(new ValueCodec("link", -1 + 6, (byte) 1));
		l.addCodec(new ValueCodec("title", -1 + 7, (byte) 1));
		l.addCodec(new ValueCodec("desc", -1 + 8, (byte) 1));
		l.addCodec(new ValueCodec("image", -1 + 9, (byte) 1));
		l.addCodec(new ValueCodec("id", -1 + 10, (byte) 1));
		l.addCodec(new ValueCodec("stats", -1 + 11, (byte) 0));
		l.addCodec(new ValueCodec("page", -1 + 12, (byte) 4, new StoredField[] {
				new StoredField("viewname", 1),
				new StoredField("viewtime", 3),
				new StoredField("viewcount", 2), }));

		l.addCodec(new ValueCodec("imagedata", -1 + 13, (byte) 5));
		l.addCodec(new ValueCodec("width", -1 + 14, (byte) 2));
		l.addCodec(new ValueCodec("height", -1 + 15, (byte) 2));
		l.addCodec(new ValueCodec("user", -1 + 16, (byte) 1));
		l.addCodec(new ValueCodec("feedid", -1 + 17, (byte) 1));

		l.addCodec(new ValueCodec("versionget", -1 + 18, (byte) 0));
		l.addCodec(new ValueCodec("versionreply", -1 + 19, (byte) 0));
		l.addCodec(new ValueCodec("url", -1 + 21, (byte) 1));
		l.addCodec(new ValueCodec("message", -1 + 22, (byte) 1));
		l.addCodec(new ValueCodec("new", -1 + 23, (byte) 2));
		l.addCodec(new ValueCodec("recipeget", -1 + 24, (byte) 0));
		l.addCodec(new ValueCodec("recipereply", -1 + 25, (byte) 0));
		l.addCodec(new ValueCodec("recipe", -1 + 26, (byte) 0));
		l.addCodec(new ValueCodec("name", -1 + 27, (byte) 1));
		l.addCodec(new ValueCodec("instructions", -1 + 28, (byte) 1));
		l.addCodec(new ValueCodec("ingredients", -1 + 29, (byte) 0));
		l.addCodec(new ValueCodec("ingredient", -1 + 30, (byte) 1, new StoredField[] {
				new StoredField("qty", 1), new StoredField("category", 1), }));

		l.addCodec(new ValueCodec("categories", -1 + 31, (byte) 0));
		l.addCodec(new ValueCodec("category", -1 + 32, (byte) 1));

		l.addCodec(new ValueCodec("toprecipeget", -1 + 33, (byte) 0));
		l.addCodec(new ValueCodec("toprecipereply", -1 + 34, (byte) 0));
		l.addCodec(new ValueCodec("imagelistget", -1 + 35, (byte) 0));
		l.addCodec(new ValueCodec("imagelistreply", -1 + 36, (byte) 0));

		l.addCodec(new ValueCodec("feedtype", -1 + 37, (byte) 1));

		l.addCodec(new ValueCodec("rateget", -1 + 38, (byte) 0));
		l.addCodec(new ValueCodec("ratereply", -1 + 39, (byte) 0));
		l.addCodec(new ValueCodec("ratevalue", -1 + 40, (byte) 1));

		l.addCodec(new ValueCodec("ratepost", -1 + 41, (byte) 0));
		l.addCodec(new ValueCodec("ratepostreply", -1 + 42, (byte) 0));
		l.addCodec(new ValueCodec("num_visit", -1 + 43, (byte) 1));

		l.addCodec(new ValueCodec("pageid", -1 + 44, (byte) 1));
		l.addCodec(new ValueCodec("pageindex", -1 + 45, (byte) 1));

		// Custom stats tags

		l.addCodec(new ValueCodec("customStatsMealTopList", 100 + 2, (byte) 0));
		l.addCodec(new ValueCodec("customStatsMeal", 100 + 3, (byte) 4,
				new StoredField[] {
						new StoredField("customStatsMealName", 1),
						new StoredField("customStatsMealViewCount", 2), }));
		l.addCodec(new ValueCodec("customStatsMealFavourites", 100 + 4, (byte) 0));
		l.addCodec(new ValueCodec("customStatsUserId", 100 + 5, (byte) 1));

		l.addCodec(new ValueCodec("errorreply", -100, (byte) 0));

		// The schema is registered through the static method and is also kept as this client's own
		// serializer.
		ServerClient.registerSchema(l);
		this.serializer = l;
	}

	/**
	 * A reply with no children is rejected by isErrorReply, which also shows its dialog, so every
	 * store method below can rely on reply.children being non-null. The method returns false on
	 * every path.
	 */
	public final boolean handleMessage(TreeNode reply) {

		String name = reply.name;
		if (isErrorReply(reply))
			return false;
		if ("imagereply".equals(name)) {
			storeImageReply(reply);
			// Runs after storeImageReply, so listeners can find the new image with getImage when
			// they are woken.
			completePendingCallbacks();
		} else if ("versionreply".equals(name)) {
			storeFeedVersion(reply);
			// Version replies wake listeners through onVersionReply rather than onReply.
			completeVersionCallbacks();
		} else if ("recipereply".equals(name)) {

			storeRecipeReply(reply);

		} else if ("toprecipereply".equals(name)) {

			// handling of top recipes reply
			this.handleTopRecipeReply(reply);

		} else if ("imagelistreply".equals(name)) {

			storeImageList(reply);

		} else if ("ratereply".equals(name)) {
			storeRateReply(reply);
			completePendingCallbacks();

		} else if ("ratepostreply".equals(name)) {
			storeRatePostReply(reply);
			completePendingCallbacks();
		}
		return false;
	}

	/**
	 * The reply must carry both "id" and "ratevalue" children, because it is also passed to
	 * storeRateReply at the end.
	 */
	private void storeImageReply(TreeNode reply) {

		byte[] data = null;
		String id = null;
		data = (byte[]) reply.findChild("imagedata").value;
		id = (String) reply.findChild("id").value;

		// Null image data is treated as a server failure: every "rss_" image and every cached key
		// is dropped before the error dialog is shown.
		if (data == null) {

			// Remove all the old images from session when error occurs and
			// provide a error message for users to reload the entire
			// application
			this.imageStore.removeGroup("rss_");
			this.cachedImageKeys.removeAllElements();
			System.gc();

			this.midlet.session
					.show(
							"error",
							"Something went wrong, Please try again. If it still doesnt work, please restart the application and try again.",
							false);
		}
		else if (data != null && data.length > 0) {
			// Non-empty data is cached first and then evicted against the limit. With two entries
			// already cached, this put makes three and evictOldestImage removes the oldest,
			// leaving two.
			this.imageStore.putBytes("rss_" + id, data);
			// Push the newer image key into vector
			this.cachedImageKeys.addElement(id);
			evictOldestImage();
		}
		// empty image data
		else {
			// An empty byte array caches a placeholder image from the jar resource instead. This
			// branch does not run eviction itself, but storeRateReply below may.
			this.imageStore.load("rss_" + id,
					"/empty.png");
			this.cachedImageKeys.addElement(id);
		}

		storeRateReply(reply);
		// The pending load for this id is cleared on every branch, including the failure branch.
		this.clearPending(id);
	}

	private void evictOldestImage() {

		// The count covers every entry in imageStore, not only the "rss_" keys tracked in
		// cachedImageKeys.
		if (this.imageStore.entries.size() >= maxCachedImages) {

			Object oldestId = this.cachedImageKeys.elementAt(0);
			String key = "rss_" + oldestId;
			// Indicate the remove index is 0
			this.imageStore.remove(key);

			this.cachedImageKeys.removeElementAt(0);
			System.out.println(">>>Remove the first item :" + key);

			// The rating is removed together with its image, so getRate returns null and a later
			// getImage asks the server for it again.
			this.ratings.remove("rate:" + oldestId);

		}
	}

	/**
	 * Fills the images table with raw bytes by id. These entries are never evicted, and getImage
	 * decodes them only when needed.
	 */
	private void storeImageList(TreeNode reply) {

		byte[] data = null;
		String id = null;

		TreeNode[] children = reply.children;
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				id = (String) children[i].findChild("id").value;
				data = (byte[]) children[i].findChild("imagedata").value;

				this.images.put(id, data);
			}
		}

		this.completePendingCallbacks();
	}

	private void completeVersionCallbacks() {
		Object[] entry;
		// This drains the same shared list as completePendingCallbacks, so every waiting listener
		// gets onVersionReply, including those waiting for images or ratings.
		Vector callbacks = this.pendingCallbacks;
		// The field is swapped to a fresh Vector before any listener runs, so a listener that
		// registers again during its callback joins the next round instead of the list being
		// iterated.
		this.pendingCallbacks = new Vector();

		for (int i = 0; i < callbacks.size(); i++) {
			entry = (Object[]) callbacks.elementAt(i);
			UpdateListener listener = (UpdateListener) entry[0];
			listener.onVersionReply();
		}
	}

	/**
	 * Only the listener is notified. The context stored at entry[1] is used for de-duplication and
	 * is not passed on.
	 */
	private void completePendingCallbacks() {
		Object[] entry;
		Vector callbacks = this.pendingCallbacks;
		this.pendingCallbacks = new Vector();

		for (int i = 0; i < callbacks.size(); i++) {
			entry = (Object[]) callbacks.elementAt(i);
			UpdateListener listener = (UpdateListener) entry[0];
			listener.onReply();
		}
	}

	public final void onFailure(String errorMessagePrefix, int requestId) {

		// Pending loads are forgotten on every failure, including connection errors.
		this.pendingLoads.clear();
		// Request id -1 shows the connection error and returns without touching failureShown or
		// the pending callbacks.
		if (requestId == -1) {
			this.midlet.session.show("error", new Object[] {
					errorMessagePrefix, midlet.config.networkRequiredText }, false);
			return;
		}

		// Only the first failure after a request shows the download error. Setting failureShown
		// suppresses repeats until a request method resets it to false. Pending callbacks are
		// dropped, so their listeners are never notified.
		if (!this.failureShown) {
			String error = midlet.config.serverErrorText;

			this.failureShown = true;
			this.midlet.session.show("error", error, false);
			System.out.println(error);

			this.pendingCallbacks.removeAllElements();
			this.midlet.session.closeDialog("download");
		}
	}

	private void storeFeedVersion(TreeNode reply) {
		MessageInfo info;
		// A later version reply for the same feed replaces the earlier one.
		String feedId = (String) reply.findChild("feedid").value;
		info = new MessageInfo(reply);
		this.versions.put(feedId, info);
	}

	private void clearPending(String id) {
		this.pendingLoads.remove(id);
	}

	public final void requestRecipe(String feedId, UpdateListener listener, Object context) {
		TreeNode request;
		request = new TreeNode("recipeget");
		// The same feed id is sent as both "id" and "feedid".
		request.addChild(new TreeNode("id").withValue(feedId));
		request.addChild(new TreeNode("feedid").withValue(feedId));

		// The listener is registered before the request is enqueued, so it is already waiting when
		// the reply arrives.
		this.addPendingCallback(listener, context);

		this.failureShown = false;
		this.enqueue(null, null, request, 60000, 0);

		// A stats message is sent after each recipe request.
		this.sendStats();

	}

	private void storeRateReply(TreeNode reply) {
		String rate = null;
		String id = (String) reply.findChild("id").value;
		rate = (String) reply.findChild("ratevalue").value;

		// isErrorReply(null) always shows the server error dialog and returns true. A rating of
		// "-1" therefore shows that dialog and stores nothing.
		if ("-1".equals(rate) && isErrorReply(null)) {

			return;
		}

		// The rating must be a decimal integer string; anything else makes Integer.parseInt throw
		// NumberFormatException.
		this.ratings.put("rate:" + id, new Integer(Integer.parseInt(rate)));
		// Eviction also runs here, which keeps the limit after a rating-only reply.
		evictOldestImage();
	}

	private void storeRatePostReply(TreeNode reply) {
		String rate = null;
		String id = (String) reply.findChild("id").value;
		rate = (String) reply.findChild("ratevalue").value;

		// Unlike storeRateReply, a posted rating has no "-1" check and does not trigger eviction.
		this.ratings.put("rate:" + id, new Integer(Integer.parseInt(rate)));

		System.out.println("Rate called----------" + rate);
	}

	/*
	 * Function for request top recipes
	 */
	public final void requestTopRecipes(String feedId, int feedType,
			UpdateListener listener, Object context) {
		TreeNode request;
		request = new TreeNode("toprecipeget");
		request.addChild(new TreeNode("id").withValue(feedId));
		request.addChild(new TreeNode("feedid").withValue(feedId));
		// The feed type is sent as its decimal string, for example 2 becomes "2".
		request.addChild(new TreeNode("feedtype").withValue(String.valueOf(feedType)));

		this.addPendingCallback(listener, context);

		// Resetting failureShown lets the next failure show its dialog.
		this.failureShown = false;
		this.enqueue(null, null, request, 60000, 0);
	}

	private void handleTopRecipeReply(TreeNode reply) {
		buildRecipeList(reply);
	}

	/**
	 * Has a side effect: whenever it returns true it has already shown the error dialog.
	 */
	private boolean isErrorReply(TreeNode reply) {
		if (reply == null || reply.children == null) {
			this.midlet.session
					.show("error",
							"Something went wrong with Server of getting recipes service , Please try again. If it still doesnt work, please restart the application and try again.",
							false);
			return true;
		}
		return false;
	}

	private void buildRecipeList(TreeNode reply) {
		// The previous list is discarded before the rows are rebuilt.
		this.recipes.removeAllElements();
		TreeNode[] children = reply.children;

		for (int i = 0; i < children.length; i++) {
			String id = children[i].findChild("id").value.toString();
			String name = children[i].findChild("name").value.toString();
			// pageid and pageindex must be decimal integers for the parseInt calls below.
			String pageId = children[i].findChild("pageid").value.toString();
			String pageIndex = children[i].findChild("pageindex").value
					.toString();

			LayoutItem row = this.midlet.renderer.createGauge(name, id,
					Integer.parseInt(pageId), Integer.parseInt(pageIndex));
			this.recipes.addElement(row);

			MarqueeText title = null;
			// Titles are numbered from 1, so the first child named "Soup" shows as "1 - Soup".
			title = new MarqueeText((i + 1) + " - " + name);
			title.priority = 0;
			title.alignment = 6;

			// The renderer's row is expected to have a slot at index 1; the title replaces
			// whatever createGauge put there.
			row.children[1] = title;
		}
		System.gc();
		this.completePendingCallbacks();
	}

	@SuppressWarnings("unchecked")
	private void storeRecipeReply(TreeNode reply) {

		// Rebuilds the midlet's catalog from scratch into parallel arrays indexed by recipe
		// position, then saves the state.
		DataFileIndex catalog = this.midlet.catalog;

		TreeNode[] children = reply.children;

		// clear previous data
		catalog.recipeIds = null;
		catalog.recipeNames = null;
		catalog.recipeInstructions = null;
		catalog.recipeCategories = null;
		catalog.recipeIngredients = null;
		catalog.recipeStarredIngredients = null;
		catalog.ingredientNames = null;
		catalog.quantities = null;
		catalog.units = null;
		catalog.starredIngredients = null;
		catalog.recipeFlags = null;
		catalog.ingredientCategoryNames = null;

		if (children != null) {
			String[] ids = new String[children.length];
			String[] names = new String[children.length];
			String[] instructions = new String[children.length];
			int[][] categoryRefs = new int[children.length][];
			int[][][] ingredientRefs = new int[children.length][][];
			int[][] starredRefs = new int[children.length][];
			// Never written below, so every recipe's flag stays 0.
			int[] flags = new int[children.length];

			Vector categoryNameList = new Vector();
			// Index 0 is reserved for the empty category, so an ingredient without one maps to 0.
			categoryNameList.addElement("");
			int nameIndex = 0;
			int starredIndex = 0;
			int qtyIndex = 0;
			int unitIndex = 0;
			// new entries not yet known to the catalog, keyed by their index
			Hashtable nameTable = new Hashtable();
			Hashtable starredTable = new Hashtable();
			Hashtable qtyTable = new Hashtable();
			Hashtable unitTable = new Hashtable();
			int categoryIndex = 0;

			for (int i = 0; i < children.length; i++) {
				ids[i] = children[i].findChild("id").value.toString();
				names[i] = children[i].findChild("name").value.toString();
				instructions[i] = children[i].findChild("instructions").value
						.toString();

				// create category reference array
				TreeNode[] categories = children[i].findChild("categories").children;
				if (categories == null)
					categories = new TreeNode[0];
				categoryRefs[i] = new int[categories.length];
				for (int j = 0; j < categories.length; j++) {
					categoryRefs[i][j] = catalog.categoryIndexOf(categories[j].value.toString());
				}

				// create ingredient reference array
				TreeNode[] ingredients = children[i].findChild("ingredients").children;
				int count = 0;

				if (ingredients != null)
					count = ingredients.length;
				int[][] entries = new int[count][];
				int[] starredOf = new int[count];
				int starredRef = 0;
				int entryCount = 0;

				for (int j = 0; j < count; j++) {
					// A quantity of exactly "*" marks a starred ingredient. It is not added to the
					// ingredient entries; its reference is carried in starredRef for the regular
					// ingredients that follow.
					if (ingredients[j].get("qty").toString().equals("*")) {
						if ((starredRef = catalog.starredIngredientIndexOf(ingredients[j].value.toString())) < 0) {
							starredTable.put(starredIndex + "", ingredients[j].value
									.toString());
							// A new starred ingredient is numbered after the catalog's existing
							// count. With 4 known and this being the first new one, the reference
							// is 4 + 0 = 4.
							starredRef = starredIndex + catalog.starredIngredientCount();
							++starredIndex;
						}
					} else {
						int nameRef;
						if ((nameRef = catalog.ingredientIndexOf(ingredients[j].value.toString())) < 0) {
							nameTable.put(nameIndex + "",
									ingredients[j].value.toString());
							// Same numbering for names: with 10 known names, the second new name
							// gets reference 10 + 1 = 11.
							nameRef = catalog.ingredientNameCount() + nameIndex;
							++nameIndex;
						}

						String qty = ingredients[j].get("qty").toString().trim();
						String[] amountAndUnit;
						// Only quantities with a space and at least three characters are split,
						// with [0] taken as the amount and [1] as the unit. Otherwise the amount
						// is "" and the whole text is the unit, so "5" gives {"", "5"} and ""
						// gives {"", ""}.
						if (qty.indexOf(" ") >= 0 && qty.length() >= 3) {
							amountAndUnit = GekkoMIDlet.splitString(qty, " ");
						} else {
							amountAndUnit = new String[] { "", "" };
							if (qty.length() > 0)
								amountAndUnit[1] = qty;
						}

						int qtyRef;
						if ((qtyRef = catalog.quantityIndexOf(amountAndUnit[0])) == -1) {
							qtyTable.put(qtyIndex + "", amountAndUnit[0]);
							qtyRef = qtyIndex + catalog.quantityCount();
							++qtyIndex;
						}

						int unitRef;
						if ((unitRef = catalog.unitIndexOf(amountAndUnit[1])) == -1) {
							unitTable.put(unitIndex + "", amountAndUnit[1]);
							unitRef = unitIndex + catalog.unitCount();
							++unitIndex;
						}

						String category;
						if ((category = (String) ingredients[j].get("category")) == null)
							category = "";
						else
							category = category.trim();

						// Builds the list of distinct trimmed category names in the order first
						// seen; a missing category becomes "", which is already at index 0.
						if ((categoryIndex = categoryNameList.indexOf(category)) < 0) {
							categoryNameList.addElement(category);
							categoryIndex = categoryNameList.indexOf(category);
						}
						// Each entry is {quantity, unit, name} references, and the matching
						// starredOf slot holds the most recent starred reference seen in this
						// recipe, or 0 if none.
						entries[entryCount] = new int[] { qtyRef, unitRef, nameRef };
						starredOf[entryCount] = starredRef;
						++entryCount;
					}
				}

				// The arrays were sized for every ingredient including starred ones, so they are
				// trimmed to the regular entries actually filled.
				ingredientRefs[i] = new int[entryCount][];
				starredRefs[i] = new int[entryCount];
				System.arraycopy(entries, 0, ingredientRefs[i], 0, entryCount);
				System.arraycopy(starredOf, 0, starredRefs[i], 0, entryCount);
			}

			catalog.recipeIds = ids;
			catalog.recipeNames = names;
			catalog.recipeInstructions = instructions;
			catalog.recipeCategories = categoryRefs;
			catalog.recipeIngredients = ingredientRefs;
			catalog.recipeStarredIngredients = starredRefs;
			catalog.recipeFlags = flags;

			String[] categoryNames = new String[categoryNameList.size()];
			categoryNameList.copyInto(categoryNames);
			catalog.ingredientCategoryNames = categoryNames;

			// These arrays hold only the values that lookup did not find, in the order they were
			// first seen.
			String[] newNames = new String[nameTable.size()];
			for (int k = 0; k < nameTable.size(); ++k) {
				newNames[k] = (String) nameTable.get(k + "");
			}
			catalog.ingredientNames = newNames;

			String[] newQuantities = new String[qtyTable.size()];
			for (int k = 0; k < newQuantities.length; ++k) {
				newQuantities[k] = (String) qtyTable.get(k + "");
			}
			catalog.quantities = newQuantities;

			String[] newUnits = new String[unitTable.size()];
			for (int k = 0; k < newUnits.length; ++k) {
				newUnits[k] = (String) unitTable.get(k + "");
			}
			catalog.units = newUnits;

			String[] newStarred = new String[starredTable.size()];
			for (int k = 0; k < newStarred.length; ++k) {
				newStarred[k] = (String) starredTable.get(k + "");
			}
			catalog.starredIngredients = newStarred;

			// The state is saved only when the reply had children; the callbacks run either way.
			this.midlet.saveState();
		}
		this.completePendingCallbacks();
	}

	private void addPendingCallback(UpdateListener listener, Object context) {
		// [0] UpdateListener, [1] context object
		Object[] entry;
		// De-duplicates by identity of both listener and context, so the same listener with a
		// different context is queued twice.
		if (!this.hasPendingCallback(listener, context)) {
			entry = new Object[] { listener, context };
			this.pendingCallbacks.addElement(entry);
		}
	}

	private boolean hasPendingCallback(UpdateListener listener, Object context) {
		Object[] entry;
		UpdateListener pending;
		for (int i = 0; i < this.pendingCallbacks.size(); i++) {
			entry = (Object[]) this.pendingCallbacks.elementAt(i);
			pending = (UpdateListener) entry[0];
			if (pending == listener && context == entry[1])
				return true;
		}
		return false;
	}

	public final MessageInfo getVersion(String feedId) {
		return (MessageInfo) this.versions.get(feedId);
	}

	/**
	 * Same as the full overload, with network requests allowed.
	 */
	public final CachedImage getImage(String feedId, String id, int w, int h,
			UpdateListener listener, Object context) {
		return getImage(feedId, id, w, h, listener, context, true);
	}

	public final CachedImage getImage(String feedId, String id, int w, int h,
			UpdateListener listener, Object context, boolean allowRequest) {
		CachedImage image = null;

		// Lookup order is the image cache, then the raw bytes from an image list (decoded into a
		// new Image on each call), then the renderer's stored icon.
		image = this.imageStore.get("rss_" + id);
		if (image == null) {

			if (this.images.get(id) != null) {
				byte[] data = (byte[]) this.images.get(id);
				image = new CachedImage(Image
						.createImage(data, 0, data.length));
			} else
				image = this.midlet.renderer.stateStore.get("icon" + id);
			// Only images found in the bytes table or the stored icons trigger the rating check; a
			// hit in the image cache does not.
			if (image != null) {

				// Loading Rate if rate is missing for this original icon
				this.requestRateIfMissing(feedId, id, listener, context);
			}
		}

		// On a miss, null is returned and an imageget is sent. The listener's onReply is the
		// signal to call getImage again.
		if (image == null && allowRequest) {

			TreeNode request;

			// The listener is queued before the send and the stats message.
			this.addPendingCallback(listener, context);
			request = new TreeNode("imageget");
			request.addChild(new TreeNode("feedid").withValue(feedId));
			request.addChild(new TreeNode("id").withValue(id));
			request.addChild(new TreeNode("width").withValue(new Integer(w)));
			request.addChild(new TreeNode("height").withValue(new Integer(h)));
			this.sendStats();
			this.failureShown = false;
			this.enqueue(null, null, request, 60000, 0);
		}

		return image;
	}

	/**
	 * Returns the cached rating, or null after enqueuing a rateget. Unlike most other requests, it
	 * does not reset failureShown.
	 */
	private Integer requestRateIfMissing(String feedId, String id,
			UpdateListener listener, Object context) {
		Integer rate = null;
		rate = (Integer) this.ratings.get("rate:" + id);

		if (rate == null) {
			TreeNode request;
			request = new TreeNode("rateget");
			request.addChild(new TreeNode("id").withValue(id));
			request.addChild(new TreeNode("feedid").withValue(feedId));

			this.addPendingCallback(listener, context);
			this.enqueue(null, null, request, 60000, 0);
		}
		return rate;
	}

	public final void postRate(String feedId, String id, String rateValue,
			UpdateListener listener, Object context) {
		TreeNode request;
		request = new TreeNode("ratepost");
		request.addChild(new TreeNode("id").withValue(id));
		request.addChild(new TreeNode("feedid").withValue(feedId));
		request.addChild(new TreeNode("ratevalue").withValue(rateValue));
		// Each post reports a single visit as the string "1".
		request.addChild(new TreeNode("num_visit").withValue("1"));

		this.addPendingCallback(listener, context);
		this.failureShown = false;
		this.enqueue(null, null, request, 60000, 0);
	}

	/**
	 * Returns null until a rate reply or rate-post reply for this id has been stored, or after
	 * eviction has removed it.
	 */
	public final Integer getRate(String id) {
		Integer rate = null;
		rate = (Integer) this.ratings.get("rate:" + id);
		return rate;
	}

	public final void requestImageList(String feedId, String id,
			UpdateListener listener, Object context) {

		TreeNode request;
		request = new TreeNode("imagelistget");
		request.addChild(new TreeNode("id").withValue(id));
		request.addChild(new TreeNode("feedid").withValue(feedId));

		this.addPendingCallback(listener, context);
		this.failureShown = false;
		this.enqueue(null, null, request, 60000, 0);

	}

	/**
	 * Returns the cached version reply if there is one. Otherwise it sends versionget and returns
	 * null, and the listener, which may be null here, is woken through onVersionReply. It does not
	 * reset failureShown.
	 */
	public final MessageInfo requestFeedVersion(String feedId, String id,
			UpdateListener listener, Object context) {
		MessageInfo info;
		TreeNode request;

		info = this.getVersion(feedId);

		if (info == null) {
			request = new TreeNode("versionget");
			request.addChild(new TreeNode("feedid").withValue(feedId));
			request.addChild(new TreeNode("id").withValue(id));

			if (listener != null) {
				this.addPendingCallback(listener, context);
			}
			this.enqueue(null, null, request, 60000, 0);
		}

		return info;
	}
}
