package unnamed;

/**
 * Hands each result to the owner, paired with the stored text.
 */
class ForwardingCallback implements TaskHost.ResultCallback<String> {
    final Downloader owner;
    final String text;

    ForwardingCallback(Downloader owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onResult(String result) {
        Downloader.access$8400(this.owner, result, this.text);
    }
}
