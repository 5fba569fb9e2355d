/*
 * Request body for submitted questionnaire answers, built in code and serialized with Gson. The
 * outer fields identify the session, the device and the questionnaire, and answers holds one
 * Answer per question. Each Answer is made only through its static factories, which set the type
 * string and the one value field that matches it.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongAnswerParamJson {

    @SerializedName("session_id")
    public int sessionId;

    @SerializedName("dev_uuid")
    public String devUuid;

    @SerializedName("session_duration")
    public long sessionDuration;

    @SerializedName("questionnaire_id")
    public int questionnaireId;

    public List<String> tags;
    public List<Answer> answers;

    /**
     * The type string tells the reader which value field is meaningful: rating, comment, single or
     * multiple.
     */
    public static class Answer {
        public String type;
        @SerializedName("question_id")
        public int questionId;

        public int single;
        public List<Integer> multiple;
        public String comment;
        public int rating;

        /**
         * Private, so every Answer gets its type from a factory and cannot be left without one.
         */
        private Answer(int qid) {
            questionId = qid;
        }

        /**
         * For example, rating(7, 4) gives question_id 7, type "rating", rating 4. The other int
         * field, single, stays 0.
         */
        public static Answer rating(int qid, int val) {
            Answer answer = new Answer(qid);
            answer.type = "rating";
            answer.rating = val;
            return answer;
        }

        public static Answer comment(int qid, String val) {
            Answer answer = new Answer(qid);
            answer.type = "comment";
            answer.comment = val;
            return answer;
        }

        public static Answer single(int qid, int val) {
            Answer answer = new Answer(qid);
            answer.type = "single";
            answer.single = val;
            return answer;
        }

        /**
         * Stores the given list itself, so later changes to it appear in the serialized answer.
         */
        public static Answer multiple(int qid, List<Integer> val) {
            Answer answer = new Answer(qid);
            answer.type = "multiple";
            answer.multiple = val;
            return answer;
        }
    }

}
