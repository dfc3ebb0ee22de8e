package unnamed;

/**
 * The bundled recipe data as the search names it: RecipeData.fileCount is DataFileIndex.fileCount.
 */
public abstract class RecipeData extends DataFileIndex {
}
