/*
 * Walks from the dashboard to the customers with messages and checks the unread badge on the first
 * customer and its hidden state on the second. It then opens the first customer's thread and sends
 * a reply through the keyboard's done action. The reply must appear in the list at once, clear the
 * input and reach the server, which is polled until the stored message shows up.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import cherry.android.com.cherry.tcs.DashboardActivity;
import cherry.android.com.cherry.tcs.MessageActivity;
import cherry.android.com.cherry.tcs.MessagesActivity;

/** The customers with messages, one customer's thread and a message added to it. */
public class MessagesTest extends ServerTestCase {

    @Test
    public void threadOfACustomerTakesATypedMessage() {
        DashboardActivity dashboard = logIn();
        click(dashboard, R.id.messageButton);
        MessagesActivity messages = next(dashboard, MessagesActivity.class);
        RecyclerView customers = listed(messages, R.id.messagesRecycler, 2);
        View ann = row(customers, 0);
        assertEquals("Ann Smith", text(ann, R.id.name));
        assertEquals("UT ABC123", text(ann, R.id.plate));
        assertEquals("1", text(ann, R.id.newMessagesCount));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.newMessages).getVisibility());
        // A customer with no new messages has the badge INVISIBLE rather than GONE, so the badge
        // still takes its space in the row.
        assertEquals(View.INVISIBLE, row(customers, 1).findViewById(R.id.newMessages).getVisibility());

        ann.performClick();
        MessageActivity thread = next(messages, MessageActivity.class);
        assertEquals("Ann Smith", text(thread, R.id.name));
        RecyclerView said = listed(thread, R.id.messagesRecycler, 1);
        assertEquals("Is my truck ready?", text(row(said, 0), R.id.message));

        EditText input = thread.findViewById(R.id.newMessageEditText);
        // Done on an empty input adds nothing: the thread keeps its single message.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, said.getAdapter().getItemCount());
        input.setText("Yes, it is ready.");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, said.getAdapter().getItemCount());
        assertEquals("Yes, it is ready.", text(row(said, 1), R.id.message));
        assertEquals("", input.getText().toString());
        // A reply sent from the app is stored with customer false and new false.
        waitFor("message saved", () -> call("GET", "cherry/messages", AppController.getAuth_token(), null)
                .contains("{\"message\":\"Yes, it is ready.\",\"customer\":false,\"new\":false}"));
    }
}
