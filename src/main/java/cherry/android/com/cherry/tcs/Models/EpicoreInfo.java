/*
 * Gson model whose JSON keys come from @SerializedName where they differ from the field names. A
 * missing key leaves the initialised empty list. An explicit null replaces it, and each list
 * getter except VehicleQuestion.getAnswers puts back an empty list. ServiceQuestion and its
 * ServiceOption are inner classes, so each instance belongs to an enclosing object.
 * VehicleQuestion and VehicleOption are static and stand alone.
 */
package cherry.android.com.cherry.tcs.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Epicor data of the order's VIN: service-interval questions (single choice, with answer
 * codes), vehicle-spec questions (single or multiple choice), and whether vehicle specs may be
 * fetched. Sent back whole, answers included.
 */
public class EpicoreInfo {

    private String vin;
    /**
     * Stays false when the key is absent from the JSON.
     */
    @SerializedName("enable_vehicle_specs")
    private boolean enableVehicleSpecs;
    @SerializedName("service_interval_conditions")
    private List<ServiceQuestion> serviceIntervalConditions = new ArrayList<>();
    @SerializedName("vehicle_spec_conditions")
    private List<VehicleQuestion> vehicleSpecConditions = new ArrayList<>();

    public void setVin(String vin) {
        this.vin = vin;
    }

    public boolean isEnableVehicleSpecs() {
        return enableVehicleSpecs;
    }

    public void setEnableVehicleSpecs(boolean enableVehicleSpecs) {
        this.enableVehicleSpecs = enableVehicleSpecs;
    }

    /**
     * Returns the live list, so adding or removing questions changes this object.
     */
    public List<ServiceQuestion> getServiceIntervalConditions() {
        if (serviceIntervalConditions == null)
            serviceIntervalConditions = new ArrayList<>();
        return serviceIntervalConditions;
    }

    public List<VehicleQuestion> getVehicleSpecConditions() {
        if (vehicleSpecConditions == null)
            vehicleSpecConditions = new ArrayList<>();
        return vehicleSpecConditions;
    }

    /**
     * A question of either kind, so both can share one list.
     */
    public interface Question {
    }

    /**
     * Non-static, so creating one with new needs an EpicoreInfo, as in info.new ServiceQuestion().
     */
    public class ServiceQuestion implements Question {
        private String question;
        private List<ServiceOption> options = new ArrayList<>();
        private boolean answered;
        @SerializedName("answer_code")
        private String answerCode;
        /**
         * The single chosen option, while answerCode holds its code and answered marks that a
         * choice was made.
         */
        private ServiceOption answer;
        private List<ServiceOption> answers = new ArrayList<>();

        public String getQuestion() {
            return question;
        }

        public List<ServiceOption> getOptions() {
            if (options == null)
                options = new ArrayList<>();
            return options;
        }

        public boolean isAnswered() {
            return answered;
        }

        public void setAnswered(boolean answered) {
            this.answered = answered;
        }

        public String getAnswerCode() {
            return answerCode;
        }

        public void setAnswerCode(String answerCode) {
            this.answerCode = answerCode;
        }

        public void setAnswer(ServiceOption answer) {
            this.answer = answer;
        }

        public void setAnswers(List<ServiceOption> answers) {
            // Shallow copy: later changes to the caller's list do not reach this one, but both
            // hold the same option objects. A null argument stores null.
            this.answers = answers == null ? null : new ArrayList<>(answers);
        }

        public class ServiceOption {
            private String answer;
            @SerializedName("answer_code")
            private String answerCode;
            private boolean selected;

            /**
             * Copies all three fields. Being an inner class, the copy belongs to the question used
             * in the new expression, for example question.new ServiceOption(other).
             */
            public ServiceOption(ServiceOption other) {
                answer = other.answer;
                answerCode = other.answerCode;
                selected = other.selected;
            }

            public String getAnswer() {
                return answer;
            }

            public String getAnswerCode() {
                return answerCode;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }

    /**
     * Static, so it can be created without an EpicoreInfo.
     */
    public static class VehicleQuestion implements Question {
        @SerializedName("question_text")
        private String questionText;
        @SerializedName("allow_multiple")
        private boolean allowMultiple;
        private List<VehicleOption> options = new ArrayList<>();
        private List<VehicleOption> answers = new ArrayList<>();

        public String getQuestionText() {
            return questionText;
        }

        public boolean isAllowMultiple() {
            return allowMultiple;
        }

        public List<VehicleOption> getOptions() {
            if (options == null)
                options = new ArrayList<>();
            return options;
        }

        /**
         * Unlike getOptions, this can return null, after setAnswers(null) or a JSON null.
         */
        public List<VehicleOption> getAnswers() {
            return answers;
        }

        /**
         * Kept as a list of its own, so it can be changed later.
         */
        public void setAnswers(List<VehicleOption> answers) {
            this.answers = answers == null ? null : new ArrayList<>(answers);
        }

        public static class VehicleOption {
            private String text;

            public String getText() {
                return text;
            }

            /**
             * Options with the same text are the same answer, so stored answers match the options.
             */
            @Override
            public boolean equals(Object other) {
                // Two options whose text is "AWD" are equal even as different objects, and two
                // options with null text are equal. A null argument fails instanceof and gives
                // false.
                return other instanceof VehicleOption && java.util.Objects.equals(text, ((VehicleOption) other).text);
            }

            @Override
            public int hashCode() {
                // Matches equals, so equal options hash alike in sets and maps. A null text hashes
                // to 0.
                return java.util.Objects.hashCode(text);
            }
        }
    }
}
