/*
 * Shows one quiz-type card. findViews caches the card's image, frame image, three text views and
 * image container from the shared layout. initViews then picks a drawable and three string
 * resources for the type a subclass returns from getType, and binds them to those views. A tap on
 * the image container passes that same type to a QuizTypeSelectListener. findViews must have run
 * before initViews, because initViews writes through the cached views.
 */
package hu.drabezo.kreszteszt.fragments.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.controller.QuizTypeSelectListener;
import hu.drabezo.kreszteszt.fragments.BaseFragment;
import hu.drabezo.kreszteszt.model.Question;

public abstract class BaseDashboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This is null when a subclass is built through its no-argument constructor; onClick then
     * fills it from the host activity on the first tap.
     */
    private QuizTypeSelectListener quizTypeSelectListener;
    private ImageView imageView;
    private ImageView imageViewFrame;
    private TextView textViewTitle;
    private TextView textViewSubtitle;
    private TextView textViewDescription;
    private RelativeLayout imageContainer;

    /**
     * The listener may be null; onClick handles that case.
     */
    public BaseDashboardFragment(QuizTypeSelectListener listener) {
        quizTypeSelectListener = listener;
    }


    /**
     * The type is read once per call, so the card shows the resources of whatever getType returns
     * at that moment.
     */
    @Override
    protected void initViews() {
        int imageResource;
        int title;
        int subtitle;
        int description;

        switch (getType()) {
            case MOTOR:
                imageResource = R.drawable.dashboard_motor;
                title = R.string.dashboard_motor_title;
                subtitle = R.string.dashboard_motor_subtitle;
                description = R.string.dashboard_motor_description;
                break;
            case AUTO:
                imageResource = R.drawable.dashboard_auto;
                title = R.string.dashboard_auto_title;
                subtitle = R.string.dashboard_auto_subtitle;
                description = R.string.dashboard_auto_description;
                break;
            // Any type other than MOTOR or AUTO, BIKE included, gets the bike resources.
            default:
                imageResource = R.drawable.dashboard_bike;
                title = R.string.dashboard_bike_title;
                subtitle = R.string.dashboard_bike_subtitle;
                description = R.string.dashboard_bike_description;
                break;
        }

        // The same drawable goes into both the picture and its frame view.
        imageView.setImageResource(imageResource);
        imageViewFrame.setImageResource(imageResource);
        textViewTitle.setText(title);
        textViewSubtitle.setText(subtitle);
        textViewDescription.setText(description);

        // Only the image container gets this fragment as its click listener.
        imageContainer.setOnClickListener(this);
    }

    @Override
    protected void findViews(View view) {

        imageView = view.findViewById(R.id.imageView);
        imageViewFrame = view.findViewById(R.id.imageViewFrame);
        textViewTitle = view.findViewById(R.id.tvTitle);
        textViewSubtitle = view.findViewById(R.id.tvSubtitle);
        textViewDescription = view.findViewById(R.id.tvDescription);
        imageContainer = view.findViewById(R.id.imageContainer);
    }

    /**
     * Passes this card's type to the listener given in the constructor. A card the system rebuilt
     * has none and reports to its host activity, which is the listener HomeFragment passes.
     */
    @Override
    public void onClick(View v) {

        if (quizTypeSelectListener == null) {
            quizTypeSelectListener = (QuizTypeSelectListener) getActivity();
        }
        quizTypeSelectListener.onQuizTypeSelected(getType());
    }

    /**
     * This one value decides both the resources bound in initViews and the type reported in
     * onClick.
     */
    protected abstract Question.TYPE getType();

    @Override
    protected int getLayout() {
        // All three cards inflate this one layout and differ only in what getType returns.
        return R.layout.fragment_dashboard_base;
    }
}
