/*
 * Resets a pack's stored progress and deletes its recorded responses.
 */
package app.arrange.packs;

public interface PackStore
{
    public void updateProgress(String packGuid, String packId, int progress);
    public void deletePack(String packId);
}
