/*
 * Renders one row per question and builds its answer controls at bind time. Service questions and
 * single-answer vehicle questions get radio buttons, and multi-answer vehicle questions get
 * checkboxes. Each control reports the question's adapter position and the option's index in its
 * options list through EpicoreListener. Any question that is not a ServiceQuestion is handled as a
 * VehicleQuestion.
 */
package cherry.android.com.cherry.tcs.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.EpicoreInfo;

import java.util.List;

public class EpicoreQuestionAdapter  extends RecyclerView.Adapter<EpicoreQuestionAdapter.ViewHolder> {
    private List<EpicoreInfo.Question> questions;
    private Context context;
    private EpicoreListener listener;

    // Interface for passing checkbox data back to the activity
    public interface EpicoreListener {
        /**
         * question is the adapter position, and index is the option's position in that question's
         * options list.
         */
        void answerChecked(int question, int index);
    }

    // Constructor for class
    public EpicoreQuestionAdapter(List<EpicoreInfo.Question> questions, EpicoreListener listener, Context context) {
        this.questions = questions;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_epicore_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EpicoreInfo.Question question = questions.get(position);
        // Recycled holders still hold the previous question's controls, so those are removed
        // before new ones are added.
        holder.llAnswers.removeAllViews();
        if(question instanceof EpicoreInfo.ServiceQuestion)
            setupServiceQuestion((EpicoreInfo.ServiceQuestion) question, holder, position);
        else
            setupVehicleQuestion((EpicoreInfo.VehicleQuestion) question, holder, position);

    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    // Stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion;
        LinearLayout llAnswers;

        ViewHolder(View view) {
            super(view);
            tvQuestion = view.findViewById(R.id.tvQuestion);
            llAnswers = view.findViewById(R.id.llAnswers);
        }
    }

    private void setupServiceQuestion(EpicoreInfo.ServiceQuestion question, ViewHolder holder, int position)
    {
        holder.tvQuestion.setText(question.getQuestion());
        RadioGroup group = new RadioGroup(context);
        for(EpicoreInfo.ServiceQuestion.ServiceOption option : question.getOptions()){
            RadioButton button = new RadioButton(context);
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.accent);
            button.setButtonTintList(colorStateList);
            button.setText(option.getAnswer());
            // The button id is the option's index, so checkedId in the group listener equals that
            // index; indexOf returns the first equal option.
            button.setId(question.getOptions().indexOf(option));
            // Pre-checks the option whose answer code matches the stored one; a null stored code
            // leaves every option unchecked.
            if(question.getAnswerCode() != null && question.getAnswerCode().equals(option.getAnswerCode()))
                button.setChecked(true);

            group.addView(button);

            // Set on each loop pass, with each call replacing the previous listener; every version
            // reports the position captured at bind time.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    listener.answerChecked(position, checkedId);
                }
            });
        }
        holder.llAnswers.addView(group);
    }

    private void setupVehicleQuestion(EpicoreInfo.VehicleQuestion question, ViewHolder holder, int position){
        holder.tvQuestion.setText(question.getQuestionText());

        //setup single-answer questions
        if(!question.isAllowMultiple())
        {
            RadioGroup group = new RadioGroup(context);
            // Single-answer groups are given the question's position as their view id.
            group.setId(position);
            for(EpicoreInfo.VehicleQuestion.VehicleOption option : question.getOptions()){
                RadioButton button = new RadioButton(context);
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.accent);
                button.setButtonTintList(colorStateList);
                button.setText(option.getText());
                // Uses the same id-as-index scheme as service questions, but no option is
                // pre-checked here.
                button.setId(question.getOptions().indexOf(option));
                group.addView(button);

                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        listener.answerChecked(position, checkedId);
                    }
                });
            }
            holder.llAnswers.addView(group);
        }
        else{
            //setup multi-answer questions
            for(EpicoreInfo.VehicleQuestion.VehicleOption option : question.getOptions())
            {
                CheckBox checkBox = new CheckBox(context);
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.accent);
                checkBox.setButtonTintList(colorStateList);
                checkBox.setText(option.getText());
                // Computed outside the listener so the anonymous class can capture it as an
                // effectively final value.
                int index = question.getOptions().indexOf(option);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The checked flag is not passed on, so checking and unchecking look
                        // identical to the listener.
                        listener.answerChecked(position, index);
                    }
                });
                holder.llAnswers.addView(checkBox);
            }
        }
    }
}
