/*
 * Pages through the messages by offset. loadMessages shows the loading view, drops the adapter and
 * asks for offset 0. The scroll listener asks for the next offset, equal to the number of rows
 * held, once the last row is visible and more rows are expected. Requests run on the io scheduler
 * and answers arrive on the main thread. Whether an adapter exists decides how an answer is
 * handled: with none, a page becomes the first content, the empty view or the error view; with
 * one, it is appended, and a failure only shows a toast.
 */
package app.messages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.fragment.BaseFragment2;
import app.core.error.ErrorMessages;
import app.core.util.ContentStateController;
import app.core.util.StoreFormatter;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.messages.network.dto.Message;
import com.mirotra.customer.core.messages.network.dto.MessagesRequest;
import com.mirotra.customer.core.store.network.model.SortOrder;
import com.mirotra.customer.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The customer's messages, newest first, a page at a time: the next page loads when the list is
 * scrolled to its end, until a page comes back short.
 */
public class MessagesFragment extends BaseFragment2 {
    private static final String TAG = "MessagesFragment";
    /**
     * Also the end test: a page of exactly 50 keeps paging open, and anything shorter ends it.
     */
    private static final int PAGE_SIZE = 50;

    private RecyclerView messageList;
    private TextView errorLabel;
    private ContentStateController stateLayout;
    /**
     * Null until a first non-empty page arrives; loadPage reads null as "nothing shown yet".
     */
    private MessageAdapter adapter;
    /**
     * Keeps the scroll listener from starting a second request while one is running.
     */
    private boolean loading;
    /**
     * Starts false, so scrolling loads nothing before the first page has answered.
     */
    private boolean hasMore;

    public static MessagesFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.messages_f);
        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(@NonNull View view) {
        messageList = findView(R.id.messages_list);
        errorLabel = findView(R.id.error_label);
        // Try again restarts from offset 0 and shows the loading view.
        setClickListener(R.id.try_again_button, v -> loadMessages());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(R.string.messages_title);
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(messageList)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .build();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        messageList.setLayoutManager(layoutManager);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Checked on every scroll event. For example, after one page of 50 rows the last
                // index is 49; when row 49 becomes visible, 49 >= 50 - 1 holds, so offset 50 is
                // requested, and the loading flag keeps it to one request.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage(adapter.getItemCount());
                }
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        stateLayout.showLoading();
        // Dropping the adapter makes the next answer replace what is on screen with a new adapter
        // instead of appending to the old rows.
        adapter = null;
        loadPage(0);
    }

    /**
     * The page that starts at offset, which MessagesRequest sends as skip. A later page that fails
     * leaves the loaded rows on screen and only says so.
     */
    private void loadPage(int offset) {
        loading = true;
        // Each request carries the offset, PAGE_SIZE and a sort on the sent field.
        MessagesRequest request = new MessagesRequest(offset, PAGE_SIZE, false, new SortOrder("sent", true));
        addSubscription(Application.getComponent().getNotificationService().getMessages(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    loading = false;
                    // A null page counts as the end.
                    hasMore = messages != null && messages.size() == PAGE_SIZE;
                    if (adapter != null) {
                        // A later page is appended below the rows already shown.
                        adapter.add(messages);
                    } else if (messages == null || messages.isEmpty()) {
                        // An empty or null first page shows the empty view and creates no adapter,
                        // so the next answer is again handled as a first page.
                        stateLayout.showEmpty();
                    } else {
                        adapter = new MessageAdapter(messages);
                        messageList.setAdapter(adapter);
                        stateLayout.showContent();
                    }
                }, error -> {
                    loading = false;
                    String message = ErrorMessages.fromThrowable(error, getContext()).getMessage();
                    // Rows already on screen stay. Because loading is cleared and hasMore is
                    // unchanged, the next scroll asks for the same offset again.
                    if (adapter != null) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        errorLabel.setText(message);
                        stateLayout.showError();
                    }
                }));
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private static class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        private final List<Message> messages;

        MessageAdapter(List<Message> messages) {
            // Copies the first page, so appending later pages never changes the list the service
            // returned.
            this.messages = new ArrayList<>(messages);
        }

        void add(List<Message> page) {
            // Notifies only the inserted range, so existing rows keep their place; for example,
            // adding 50 rows to 50 inserts positions 50 to 99.
            int start = messages.size();
            messages.addAll(page);
            notifyItemRangeInserted(start, page.size());
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_li, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            holder.bind(messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        private final TextView typeView;
        private final TextView dateView;
        private final TextView subjectView;
        private final TextView textView;

        MessageViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.message_type);
            dateView = itemView.findViewById(R.id.message_date);
            subjectView = itemView.findViewById(R.id.message_subject);
            textView = itemView.findViewById(R.id.message_text);
        }

        /**
         * The date shown is when the message was sent, else when it is to be sent, else when it
         * was created.
         */
        void bind(Message message) {
            Date date = message.sent != null ? message.sent : message.sendAt != null ? message.sendAt : message.created;
            // The type label takes its string resource from the message type and is hidden when
            // the message has no type.
            typeView.setText(message.type != null ? itemView.getContext().getString(message.type.nameRes) : null);
            typeView.setVisibility(message.type != null ? View.VISIBLE : View.GONE);
            // A message with no date of any kind shows an empty date.
            dateView.setText(date != null ? StoreFormatter.formatDate(date, false) : null);
            subjectView.setText(message.subject);
            // Messages with an empty subject hide the subject view.
            subjectView.setVisibility(TextUtils.isEmpty(message.subject) ? View.GONE : View.VISIBLE);
            textView.setText(message.text);
        }
    }
}
