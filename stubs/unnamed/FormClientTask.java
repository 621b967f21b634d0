package unnamed;

/**
 * Stand-in for the consent SDK's task posted to the form view; kind 0 displays the form.
 */
public final class FormClientTask implements Runnable {
    public final FormClient client;
    public final int kind;

    public FormClientTask(FormClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            client.display();
        }
    }
}
