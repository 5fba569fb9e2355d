/*
 * Gson model of a survey request: session timing values, two update flags, tags and a list of
 * questions with optional answer options. It exposes only getters, so its values arrive through
 * Gson's reflective field assignment.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongQuestionJson {

    /**
     * Primitive long, so a missing session_id reads as 0 rather than null; survey_timeout and
     * session_duration behave the same way.
     */
    @SerializedName(value = "session_id")
    private long sessionId;

    @SerializedName(value = "survey_timeout")
    private long surveyTimeout;

    @SerializedName(value = "session_duration")
    private long sessionDuration;

    /**
     * Boxed, so absence yields null; callers must check before unboxing, as with update_cas.
     */
    @SerializedName(value = "update_backend")
    private Boolean updateBackend;

    @SerializedName(value = "update_cas")
    private Boolean updateCas;

    private List<String> tags;

    private List<Question> questionnaires;

    public long getSurveyTimeout() {
        return surveyTimeout;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    public Boolean getUpdateBackend() {
        return updateBackend;
    }

    public Boolean getUpdateCas() {
        return updateCas;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<Question> getQuestionnaires() {
        return questionnaires;
    }

    public static class Question {

        @SerializedName(value = "question_id")
        private int questionId;

        private String type;
        private String question;
        private String hint;

        /**
         * Read from max_characters; it is 0 when the key is absent.
         */
        @SerializedName(value = "max_characters")
        private int maxChar;

        private List<Option> options;

        /**
         * seq and question_id are separate numbers, and both default to 0 if missing.
         */
        private int seq;

        public int getSeq() {
            return seq;
        }

        public int getQuestionId() {
            return questionId;
        }

        public String getType() {
            return type;
        }

        public String getQuestion() {
            return question;
        }

        public String getHint() {
            return hint;
        }

        public int getMaxChar() {
            return maxChar;
        }

        public List<Option> getOptions() {
            return options;
        }

        /**
         * One selectable answer: display text in item and a numeric value in number, which is 0 if
         * absent.
         */
        public static class Option {

            private String item;
            private int number;

            public int getNumber() {
                return number;
            }

            public String getItem() {
                return item;
            }
        }

    }

}
