/*
 * Collects, as string constants grouped in nested classes, the JSON key names that REST request
 * bodies and responses use, so callers such as Login write RestFields.User.EMAIL instead of a
 * literal. Each nested class stands for one kind of object: user, country, city, error, completed
 * subtask objects and task model. Several constants in different groups share a value; for example
 * every ID field is "itemId", so such a key is told apart only by the object it is read from. The
 * classes hold no state, and nothing needs to be called in any order.
 */
package ru.ralledor.android.mytask.rest;

/**
 * Имена полей JSON, используемые в REST-запросах и ответах
 */
public class RestFields {
    public static class User {
        public static final String TYPE = "type";

        public static final String FIRST_NAME = "firstname";
        public static final String LAST_NAME = "lastname";
        public static final String EMAIL = "email";
        public static final String BIRTH_DATE = "birthday";
        /**
         * Same string as City.COUNTRY; the user points to a country and a city by id, while
         * Country.ID and City.ID use "itemId" for the item's own id.
         */
        public static final String COUNTRY_ID = "countryId";
        public static final String CITY_ID = "cityId";
        public static final String VK_PAGE = "vk";
        public static final String ZIP = "zip";
        public static final String STREET = "street";
        public static final String BUILDING = "building";
        public static final String PHONE = "phone";
        public static final String PUSH_TOKEN = "pushToken";

        public static final String PAYMENT = "payment";
        public static final String PAYMENTS = "payments";
        /**
         * Same string as User.TYPE above; the two differ only in which JSON object they are looked
         * up in.
         */
        public static final String PAYMENT_TYPE = "type";
        public static final String WEBMONEY_NUMBER = "webmoney";
        public static final String WEBMONEY = "wm";
        public static final String PROFILE = "profile";
        public static final String FIELDS = "fields";
    }

    public static class Country {
        public static final String ID = "itemId";
        public static final String NAME = "name";
        public static final String CODE = "phoneCode";
    }

    public static class City {
        public static final String ID = "itemId";
        public static final String NAME = "name";
        public static final String COUNTRY = "countryId";
    }

    public static class Error {
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
    }

    public static class CompleteSubTasksObjects {
        public static final String ITEM_ID = "itemId";
        public static final String VALUES = "values";
        public static final String QUESTIONS = "questions";
    }

    public static class TaskModel {
        public static final String ID = "itemId";
        public static final String TYPE = "taskType";

        public static final String TITLE = "title";
        public static final String DESC = "description";
        public static final String LAT = "latitude";
        public static final String LON = "longitude";
        public static final String IS_URGENT = "isUrgent";
        public static final String IS_SIMPLE_ASSIGN = "isSimpleAssign";
        public static final String PRICE = "price";
        public static final String DUE_TO = "dueDate";
        public static final String CREATED_AT = "createdAt";
        public static final String LOC = "location";
        public static final String ADDRESS = "address";
        public static final String STATUS = "status";
        public static final String QUESTIONS = "questions";

        public static final String REQUEST = "request";
        public static final String COMMENT = "comment";

        /**
         * SUB_FIELDS is the same "fields" as User.FIELDS, and the SUB_ keys below reuse strings
         * such as "itemId", "type" and "description" from the keys above, so they are told apart
         * only by the object they are read from.
         */
        public static final String SUB_FIELDS = "fields";

        public static final String SUB_ID = "itemId";
        public static final String SUB_TYPE = "type";
        public static final String SUB_DESCRIPTION = "description";
        public static final String SUB_VALUE = "value";
        public static final String SUB_OPTIONS = "options";
        public static final String SUB_MIN = "min";

        /**
         * Unlike the key names above, each Sub class holds one TYPE string, and the nine values
         * from "yesno" to "attachment" all differ from each other.
         */
        public static final class SubYesNo {
            public static final String TYPE = "yesno";
        }
        public static final class SubNote {
            public static final String TYPE = "note";
        }
        public static final class SubPhoto {
            public static final String TYPE = "photo";
        }
        public static final class SubVideo {
            public static final String TYPE = "video";
        }
        public static final class SubAudio {
            public static final String TYPE = "audio";
        }
        public static final class SubSingle {
            public static final String TYPE = "single";
        }
        public static final class SubMulti {
            public static final String TYPE = "multi";
        }
        public static final class SubFree {
            public static final String TYPE = "free";
        }
        public static final class SubAttachment {
            public static final String TYPE = "attachment";
        }

    }
}
