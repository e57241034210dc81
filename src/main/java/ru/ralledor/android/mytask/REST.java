/*
 * Sends the app's JSON requests to the server API and delivers the replies to callbacks. Each
 * public builder puts together a path, usually with the stored user's token as a query parameter,
 * and often a JSON body. It then hands these to a RESTTask along with the result type it expects
 * (JSONObject, JSONArray or null) and a ResponseHandler. Several builders wrap the caller's
 * handler so that raw JSON becomes TaskModel or SubQuestionModel objects first. The static request
 * method does one blocking HTTP exchange against SERVICE_URL and returns parsed JSON, null or an
 * Error, and readStream collects the response bodies.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ralledor.android.mytask.asynctasks.UploadFileTask;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.AbstractQuestionModel;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.debug.DebugUtils;
import ru.ralledor.android.mytask.enums.TaskType;
import ru.ralledor.android.mytask.location.LocationHelper;
import ru.ralledor.android.mytask.net.Param;
import ru.ralledor.android.mytask.net.tasks.RESTTask;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

/**
 * Callers reach it through the inst singleton, and the private constructor stops other code from
 * creating more instances.
 */
public class REST {
    private static String TAG = "REST";

    /**
     * Both limits are in milliseconds, 17 seconds each, and request applies them to opening the
     * connection and to reading the reply.
     */
    private static int CONNECTION_TIMEOUT = 17000;
    private static int DATARETRIEVAL_TIMEOUT = 17000;
    /**
     * Base of every request URL; paths given to request and the upload URL are appended to it as
     * plain strings, so a path has to start with a slash.
     */
    private static String SERVICE_URL;

	private static final L.LoggerWrapper logger = L.getLogger(REST.class);

    private REST() {
    }

    static {
        // Turns off HTTP keep-alive for HttpURLConnection in the whole process, so each request
        // opens a fresh connection; request also sends a close header and disconnects in finally.
        System.setProperty("http.keepAlive", "false");

        // The base URL can be overridden with the mytask.api.url system property, otherwise a
        // built-in default is used; this runs once, when the class is first loaded.
        SERVICE_URL = System.getProperty("mytask.api.url", "http://api.example/api");
    }

    /**
     * Shared instance through which callers reach the non-static request builders.
     */
    public static final REST inst = new REST();

    /**
     * request maps 400/403/404/422 to REQUEST_PROBLEM, SocketTimeoutException to TIMEOUT, other
     * IOExceptions to CONNECTION_PROBLEM and JSONException to JSON_PARSING.
     */
    public static enum ERROR_TYPES {
		TIMEOUT,
		CONNECTION_PROBLEM,
		REQUEST_PROBLEM,
		JSON_PARSING,
		NETWORK_IS_DISCONNECTED
	}

	/**
	 * Failure result that request returns in place of parsed JSON, so callers tell success from
	 * failure by the type of the returned object.
	 */
	public static class Error {
		public final String msg;
		public final ERROR_TYPES type;
        public final int responseCode;
        public final int serverErrorId;
        public final String serverErrorMessage;

		/**
		 * msg is either the server's error body or exception text; serverErrorId and
		 * serverErrorMessage are read from its code and message fields through JsonHelper, so they
		 * carry server values only when msg is a JSON body with those fields.
		 */
		public Error(final String msg, final ERROR_TYPES type, final int responseCode) {
			this.msg = msg;
			this.type = type;
            this.responseCode = responseCode;

            this.serverErrorId = JsonHelper.getInt(msg, "code");
            this.serverErrorMessage = JsonHelper.getString(msg, "message");
        }
	}

    public void register(FragmentActivity act,
                         ResponseHandler responseHandler,
                         String email,
                         String password,
                         String passwordConfirm,
                         String countryId,
                         String cityId,
                         String smsCode,
                         String phone) {
        // All seven signup fields go into one flat body that is posted to /users, and the reply is
        // parsed as a JSONObject.
        JSONObject postData = new JSONObject();

        try {
            postData.put("email", email);
            postData.put("password", password);
            postData.put("passwordConfirm", passwordConfirm);
            postData.put("countryId", countryId);
            postData.put("cityId", cityId);
            postData.put("smsCode", smsCode);
            postData.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, the method returns without starting a request and
            // without calling the handler; the other builders below follow the same rule.
            return;
        }

        RESTTask.Params params =
                new RESTTask.Params("/users", "POST", postData.toString());

        RESTTask restTask =
                new RESTTask(act, JSONObject.class, responseHandler, params);
        restTask.execute();
    }

    public void getPayments(FragmentActivity act,
                            ResponseHandler handler,
                            boolean showDialog) {
    }

    public void updateProfile(FragmentActivity act,
                              ResponseHandler handler,
                              boolean showDialog,
                              HashMap<String, Object> fieldsToUpdate) {
        // The map entries are copied into params, e.g. {city=5} is sent as
        // {"type":"changeProfile","params":{"city":5}}.
        JSONObject postData = new JSONObject();

        try {
            JSONObject params = new JSONObject();

            for (String key : fieldsToUpdate.keySet()) {
                params.put(key, fieldsToUpdate.get(key));
            }

            postData.put("type", "changeProfile");
            postData.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String progressTitle = act.getString(R.string.progressTitleUpdateUserData);
        // The token is taken from the user stored in Database and sent as a query parameter.
        String token = Database.getInst(act).getUser().token;

        // A null result type makes request skip parsing and return null for a successful reply.
        RESTTask restTask = new RESTTask(act, null, handler, showDialog, progressTitle, new RESTTask.Params("/users?token=" + token, "PUT", postData.toString()));
        restTask.execute();
    }

    /**
     * The new password is sent twice, as both newPassword and newPasswordConfirm, so the caller
     * supplies it only once.
     */
    public void changePass(FragmentActivity act, String newPass, String oldPass, ResponseHandler handler) {
        String token = Database.getInst(act).getUser().token;
        JSONObject postData = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            params.put("oldPassword", oldPass);
            params.put("newPassword", newPass);
            params.put("newPasswordConfirm", newPass);

            postData.put("type", "newPassword");
            postData.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        // The path is /users/ with a trailing slash, and the progress dialog is always shown here.
        new RESTTask(act, null, handler, true, act.getString(R.string.requestStartTask), new RESTTask.Params("/users/?token=" + token, "PUT", postData.toString())).execute();
    }

    /**
     * Returns the task, so a caller passing immediateExecute false can start it later; the reply
     * is parsed as a JSONArray.
     */
    public RESTTask getCountries(FragmentActivity act,
                                 ResponseHandler responseHandler,
                                 boolean showDialog,
                                 boolean immediateExecute) {
        String progressTitle = act.getString(R.string.progressTitleGetCountries);
        RESTTask restTask =
                new RESTTask(act, JSONArray.class,
                        responseHandler, showDialog, progressTitle,
                        new RESTTask.Params("/dict/countries", "GET", null));
        if (immediateExecute)
            restTask.execute();
        return restTask;
    }

    public void getCities(FragmentActivity act,
                          ResponseHandler responseHandler,
                          String countryId,
                          int offset,
                          boolean showDialog) {
        // Cities are fetched in pages of at most 1100, and the caller moves through them with
        // offset; e.g. country 7 with offset 1100 asks
        // /dict/countries/7/cities?limit=1100&offset=1100, the second page.
        int defaultLimit = 1100;

        String progressTitle = act.getString(R.string.progressTitleGetCities);
        RESTTask restTask =
                new RESTTask(act, JSONArray.class,
                        responseHandler, showDialog, progressTitle,
                        new RESTTask.Params("/dict/countries/" + countryId + "/cities?limit=" + defaultLimit + "&offset=" + offset, "GET", null));

        restTask.execute();
    }

    public void logout(FragmentActivity act,
                       ResponseHandler responseHandler) {

        // Ends the session named by the stored token with a DELETE; the local user record is not
        // changed here.
        String token = Database.getInst(act).getUser().token;

        new RESTTask(act, null, responseHandler, new RESTTask.Params("/authorization?token=" + token, "DELETE", null)).execute();
    }

    public void getUserData(FragmentActivity act,
                            ResponseHandler responseHandler,
                            String token) {
        // Uses the token passed in and does not read Database, so the token does not have to be
        // stored yet.
        new RESTTask(act, JSONObject.class, responseHandler, true, act.getString(R.string.progressTitleGetUserData), new RESTTask.Params("/users?token=" + token, "GET", null)).execute();
    }

    public UploadFileTask uploadFile(Context context,
                                     MediaFileModel fileModel,
                                     ResponseHandler handler,
                                     boolean immediateExecute) {

        // Unlike RESTTask, which takes a path, UploadFileTask gets the full URL built from
        // SERVICE_URL and the file's task id, with the token passed separately.
        String token = Database.getInst(context).getUser().token;

        UploadFileTask task =
                new UploadFileTask(context, SERVICE_URL + "/tasks/" + fileModel.taskId() + "/post_media", fileModel, token, handler);

        // Returns the task either already started or not yet started, depending on
        // immediateExecute.
        return immediateExecute ? (UploadFileTask) task.execute() : task;
    }

    public RESTTask getTasks(FragmentActivity act, ResponseHandler<ArrayList<TaskModel>> responseHandler, final Param.TaskList p) {

        // The query carries the filters, the sort as sort[field]=direction (e.g. sortBy price and
        // sortType asc give sort[price]=asc), limit/offset paging, distance around lon/lat, and
        // the stored token.
        String token = Database.getInst(act).getUser().token;

        // Wraps the caller's handler so that the raw JSONArray is turned into TaskModel objects
        // first, while failures are passed straight through; no progress dialog is shown for task
        // lists.
        RESTTask restTask =
                new RESTTask(act, JSONArray.class, new ResponseHandler<JSONArray>(act) {

                    @Override
                    public void success(JSONArray response) {
                        ArrayList<TaskModel> result = new ArrayList<TaskModel>();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // An element that throws JSONException is logged and skipped, so
                                // the result can be shorter than the response array.
                                JSONObject raw = response.getJSONObject(i);

                                String itemId = JsonHelper.getString(raw, "itemId");
                                TaskType taskType = TaskType.value(JsonHelper.getString(raw, "taskType"));

                                TaskStatus taskStatus = TaskStatus.value(JsonHelper.getString(raw, "status"));

                                // If the user has already asked for approval, the task is shown as
                                // WAITING no matter which status the server reports.
                                boolean wasRequestedForApprove = JsonHelper.getBoolean(raw, "request");

                                if (wasRequestedForApprove)
                                    taskStatus = TaskStatus.WAITING;

                                TaskModel taskModel =
                                        TaskModel.getModel(itemId,
                                                JsonHelper.getString(raw, "title"),
                                                JsonHelper.getString(raw, "address"),
                                                JsonHelper.getString(raw, "dueDate"),
                                                JsonHelper.getString(raw, "price"),
                                                taskType.iconId(),
                                                taskType,
                                                JsonHelper.getBoolean(raw, "isUrgent"),
                                                JsonHelper.getString(raw, "description"),
                                                JsonHelper.getBoolean(raw, "isSimpleAssign"),
                                                JsonHelper.getDouble(raw, "location", "latitude"),
                                                JsonHelper.getDouble(raw, "location", "longitude"),
                                                act);
                                taskModel.setStatus(taskStatus);

                                // Each model is also stored in the shared Cache under the list's
                                // filter before the handler sees the list.
                                Cache.inst.addTaskModel(p.filter, taskModel);

                                result.add(taskModel);
                            } catch (JSONException e) {
                                //TODO: Обрабатывать ошибку
                                e.printStackTrace();
                            }
                        }

                        // Runs once after every element is processed, even when all of them were
                        // skipped and the list is empty.
                        responseHandler.success(result);
                    }

                    @Override
                    public void fail(Error error) {
                        responseHandler.fail(error);
                    }
                }, false, new RESTTask.Params("/tasks?filter=" + p.getFiltersList() + "&sort[" + p.sortBy + "]=" + p.sortType + "&limit=" + p.limit + "&offset=" + p.offset + "&distance=" + p.distance + "&longitude=" + p.lon + "&latitude=" + p.lat + "&token=" + token, "GET", null));
        restTask.execute();
        return restTask;
    }

    public void getTaskDescription(FragmentActivity act, final TaskModel taskModel, final ResponseHandler<TaskModel> handler) {
        String token = Database.getInst(act).getUser().token;
        // Fills the given taskModel in place from the task details reply and passes that same
        // object to handler.
        new RESTTask(act, JSONObject.class, new ResponseHandler<JSONObject>(act) {
            @Override
            public void success(JSONObject response) {

                if (response != null) {
                    taskModel.setIsSimpleAssign(JsonHelper.getBoolean(response, "isSimpleAssign"));

                    String comment = JsonHelper.getString(response, "comment");
                    // A literal "null" string is stored as an empty comment, so it is never shown
                    // as text.
                    if (comment != null && comment.equals("null"))
                        comment = "";

                    taskModel.updateComment(comment);

                    JSONArray questions = JsonHelper.getArray(response, "questions");

                    String taskId = taskModel.getId();

                    // Each question becomes at most one SubQuestionModel, chosen by its type
                    // string; attachment, note and any type without a branch add nothing.
                    for (int i = 0; i < questions.length(); i++) {
                        JSONObject q = JsonHelper.getArrayItem(questions, i);
                        SubQuestionModel model = null;

                        String qType = JsonHelper.getString(q, "type");

                        String subTaskId = JsonHelper.getString(q, "itemId");
                        String title = JsonHelper.getString(q, "description");

                        if (qType.equals("attachment")) {

                            //TODO: Реализовать прирепление файла, когда придет ответ

                        } else if (qType.equals("audio")) {
                            // A media question needs a non-empty options.min, which is parsed as
                            // the count passed to createIfNotFound, e.g. min "2" passes 2; without
                            // it no model is made. Photo and video below work the same way.
                            String minFiles = JsonHelper.getString(q, "options", "min");

                            if (minFiles != null && !minFiles.equals(""))
                                model = SubQuestionModel.createIfNotFound(AbstractQuestionModel.TYPE.AUDIO, taskId, subTaskId, title, Integer.parseInt(minFiles));
                        } else if (qType.equals("photo")) {
                            String minFiles = JsonHelper.getString(q, "options", "min");

                            if (minFiles != null && !minFiles.equals(""))
                                model = SubQuestionModel.createIfNotFound(AbstractQuestionModel.TYPE.PHOTO, taskId, subTaskId, title, Integer.parseInt(minFiles));
                        } else if (qType.equals("video")) {
                            String minFiles = JsonHelper.getString(q, "options", "min");

                            if (minFiles != null && !minFiles.equals(""))
                                model = SubQuestionModel.createIfNotFound(AbstractQuestionModel.TYPE.VIDEO, taskId, subTaskId, title, Integer.parseInt(minFiles));
                        } else if (qType.equals("multi")) {
                            // Choice fields become two parallel arrays in field order, where
                            // predefinedAnswers[j] is the value and predefinedAnswersIds[j] its
                            // itemId; e.g. [{itemId:a1,value:Red},{itemId:a2,value:Blue}] gives
                            // [Red,Blue], [a1,a2] and count 2.
                            JSONArray rawAnswers = JsonHelper.getArray(q, "fields");

                            int length = rawAnswers.length();
                            String[] predefinedAnswers = new String[length];
                            String[] predefinedAnswersIds = new String[length];

                            for (int j = 0; j < length; j++) {
                                JSONObject rawAnswer = JsonHelper.getArrayItem(rawAnswers, j);

                                String answerId = JsonHelper.getString(rawAnswer, "itemId");
                                String answer = JsonHelper.getString(rawAnswer, "value");

                                predefinedAnswers[j] = answer;
                                predefinedAnswersIds[j] = answerId;
                            }

                            model =
                                    SubQuestionModel.createIfNotFound(AbstractQuestionModel.TYPE.Q_MULTI,
                                            taskId,
                                            subTaskId,
                                            title,
                                            predefinedAnswers,
                                            predefinedAnswersIds,
                                            length);
                        } else if (qType.equals("single")) {
                            // Built exactly like multi, only with type Q_SINGLE.
                            JSONArray rawAnswers = JsonHelper.getArray(q, "fields");

                            int length = rawAnswers.length();
                            String[] predefinedAnswers = new String[length];
                            String[] predefinedAnswersIds = new String[length];

                            for (int j = 0; j < length; j++) {
                                JSONObject rawAnswer = JsonHelper.getArrayItem(rawAnswers, j);

                                String answerId = JsonHelper.getString(rawAnswer, "itemId");
                                String answer = JsonHelper.getString(rawAnswer, "value");

                                predefinedAnswers[j] = answer;
                                predefinedAnswersIds[j] = answerId;
                            }

                            model =
                                    SubQuestionModel.createIfNotFound(AbstractQuestionModel.TYPE.Q_SINGLE,
                                            taskId,
                                            subTaskId,
                                            title,
                                            predefinedAnswers,
                                            predefinedAnswersIds,
                                            length);
                        } else if (qType.equals("yesno")) {
                            // A yes/no question is stored as Q_SINGLE with two fixed labels whose
                            // ids are the strings "true" and "false", and a count of 2.
                            String[] predefinedAnswers = {"Да", "Нет"};
                            String[] predefinedAnswersIds = {"true", "false"};

                            model =
                                    SubQuestionModel.createIfNotFound(AbstractQuestionModel.TYPE.Q_SINGLE,
                                            taskId,
                                            subTaskId,
                                            title,
                                            predefinedAnswers,
                                            predefinedAnswersIds,
                                            2);
                        } else if (qType.equals("note")) {
                            //TODO: Обработать поля которые не отпраыляем подзапроса на сервер
                        } else if (qType.equals("free")) {
                            //TODO: Обработать поля которые не отпраыляем подзапроса на сервер
                            String[] predefinedAnswers = {"0"};
                            String[] predefinedAnswersIds = {"0"};

                            // A FREE question gets a single placeholder answer whose label and id
                            // are both "0", with count 1.
                            model =
                                    SubQuestionModel.createIfNotFound(
                                            AbstractQuestionModel.TYPE.FREE,
                                            taskId,
                                            subTaskId,
                                            title,
                                            predefinedAnswers,
                                            predefinedAnswersIds,
                                            1);
                        }

                        // Questions whose branch made no model, such as a media question without
                        // min, are not added.
                        if (model != null)
                            taskModel.addSubTask(model);
                    }

                    //Все вопросы на заданиое загрузили и создали
                    //Теперь можно сделано вернуть вызваюющему

                    taskModel.fullData();
                }

                // Runs even when response is null, in which case taskModel is passed on unchanged.
                handler.success(taskModel);
            }
        }, true, act.getString(R.string.loadingTaskDescription), new RESTTask.Params("/tasks/" + taskModel.getId() + "/?token=" + token, "GET", null)).execute();


    }

    public void startTask(FragmentActivity act,
                          final TaskModel taskModel,
                          final ResponseHandler<Boolean> handler) {
        String token = Database.getInst(act).getUser().token;
        JSONObject postData = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            // The body looks like
            // {"type":"status","params":{"status":"start","latitude":"55.7","longitude":"37.6"}},
            // with the coordinates sent as strings.
            params.put("status", "start");
            // The device's last recent fix; without one no position is sent.
            Location here = LocationHelper.getLastKnown((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
            if (here != null) {
                params.put("latitude", String.valueOf(here.getLatitude()));
                params.put("longitude", String.valueOf(here.getLongitude()));
            }

            postData.put("type", "status");
            postData.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // With a null result type the reply body is not parsed, and a successful reply is reported
        // as true.
        new RESTTask(act, null,
                new ResponseHandler<JSONObject>(act) {
                    @Override
                    public void success(JSONObject response) {
                        handler.success(true);
                    }
                }, true, act.getString(R.string.requestStartTask), new RESTTask.Params("/tasks/" + taskModel.getId() + "/?token=" + token, "PUT", postData.toString())).execute();
    }

    public void requstTaskApprove(FragmentActivity act,
                                  final TaskModel taskModel,
                                  final ResponseHandler<Boolean> handler) {
        String token = Database.getInst(act).getUser().token;
        JSONObject postData = new JSONObject();
        try {
            // The approval request body is only {"type":"request"}, with no params.
            postData.put("type", "request");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        new RESTTask(act, JSONObject.class, new ResponseHandler<JSONObject>(act) {
            @Override
            public void success(JSONObject response) {
                if (response != null) {
                    String status = JsonHelper.getString(response, "status");
                    // Reports true only when the reply's status is "assigned"; any other status
                    // gives false.
                    handler.success(status.equals("assigned"));
                }
            }

            @Override
            public void fail(Error error) {
                handler.fail(error);
            }
        }, true, act.getString(R.string.requestStartTask), new RESTTask.Params("/tasks/" + taskModel.getId() + "/?token=" + token, "PUT", postData.toString())).execute();
    }

    public void sendSMS(FragmentActivity act,
                        ResponseHandler responseHandler,
                        String phoneNumber) {
        JSONObject postData = new JSONObject();
        try {
            JSONObject p = new JSONObject();
            p.put("phone", phoneNumber);
            // The body is {"type":"sendVerifyCode","params":{"phone":...}}, posted to /sms without
            // parsing the reply.
            postData.put("type", "sendVerifyCode");
            postData.put("params", p);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        new RESTTask(act, null, responseHandler, new RESTTask.Params("/sms", "POST", postData.toString())).execute();
    }

    /**
     * Does one blocking HTTP call on the calling thread, so it cannot run on Android's main
     * thread. It returns a JSONArray, a JSONObject, null or an Error, and callers must check which
     * one they got.
     */
    public static Object request(String path, String requestMethod, String postParameters, Class resultObjType) {

        Object resultObject = null;

		HttpURLConnection urlConnection = null;
        // Keeps its initial value if an exception happens before getResponseCode returns, so an
        // Error from a transport failure carries that value instead of an HTTP status.
        int responseCode = -54;
        // A non-null errorString means failure: the catch blocks fill it in, and the check after
        // finally turns it into an Error.
        String errorString = null;
		ERROR_TYPES errorType = null;

		try {
            URL urlToRequest = new URL(SERVICE_URL + path);
			urlConnection = (HttpURLConnection) urlToRequest.openConnection();

            // Настраиваем соединение, заголовки и данные
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT); //таймаут соединения
			urlConnection.setReadTimeout(DATARETRIEVAL_TIMEOUT); //таймаут чтения данных
            urlConnection.setRequestMethod(requestMethod);
			urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
			// Setting Accept-Encoding explicitly stops Android's HttpURLConnection from adding
			// gzip on its own.
			urlConnection.setRequestProperty("Accept-Encoding", "");
			urlConnection.setRequestProperty("connection", "close");

			if (postParameters != null) {
				urlConnection.setDoOutput(true);

				// Fixed-length mode needs the exact byte count; getBytes() and PrintWriter both
				// use the platform default charset, so the declared length matches the bytes
				// written.
				urlConnection.setFixedLengthStreamingMode(postParameters.getBytes().length);

				PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
				out.print(postParameters);
				out.flush();
				// Closing the output stream completes the body before the response is read.
				out.close();
			}

            // When a body was written, getOutputStream has already connected, so this connect()
            // adds nothing.
            urlConnection.connect(); //соединяемся и ждем ответа
			responseCode = urlConnection.getResponseCode();

            String result = null;
			// Error statuses deliver their body through getErrorStream rather than the normal
			// input stream.
			boolean probablyErrorResponse = responseCode >= 400;

            if (probablyErrorResponse)
                result = readStream(urlConnection.getErrorStream());

            // result is still null here for any status below 400.
            DebugUtils.writeRequest(requestMethod, path, postParameters, responseCode, result);

            // Only these four statuses become REQUEST_PROBLEM errors that carry the server's body;
            // e.g. a 422 body {"code":12,"message":"..."} gives serverErrorId 12.
            if (responseCode == 400 || responseCode == 422 || responseCode == 404 || responseCode == 403) {
                resultObject =
                        new Error(result, REST.ERROR_TYPES.REQUEST_PROBLEM, responseCode);
            } else {
                //Успешный запрос
                if (responseCode == 204 && resultObjType == null) {
                    // A 204 reply with no expected type returns null without reading the body.
                    resultObject = null;
                } else {
                    // Other statuses, including 5xx, come here; getInputStream throws IOException
                    // for error statuses, so the catch below turns those into CONNECTION_PROBLEM.
                    result = readStream(urlConnection.getInputStream());

                    // With no expected type the body is read but thrown away.
                    if (resultObjType == null) {
                        resultObject = null;
                    } else {
                        if (resultObjType.equals(JSONArray.class)) {
                            resultObject = new JSONArray(result);
                        } else if (resultObjType.equals(JSONObject.class)) {
                            resultObject = new JSONObject(result);
                        } else {
                            // Unsupported result type is reported as an error without message
                            logger.debug(errorString);

                            resultObject = new Error(errorString, errorType, responseCode);
                        }
                    }
                }
            }
		} catch (MalformedURLException e) {
            // MalformedURLException leaves errorType null, so the resulting Error has no type.
            errorString = e.toString() + ":" + path + ":" + postParameters;
		} catch (SocketTimeoutException e) {
            // SocketTimeoutException and MalformedURLException extend IOException, so they have to
            // be caught before it for TIMEOUT to stay distinct.
            errorString = e.toString() + ":" + path + ":" + postParameters;
			errorType = ERROR_TYPES.TIMEOUT;
		} catch (IOException e) {
            errorString = e.toString() + ":" + path + ":" + postParameters;
			errorType = ERROR_TYPES.CONNECTION_PROBLEM;
		} catch (JSONException e) {
            errorString = e.toString() + ":" + path + ":" + postParameters;
			errorType = ERROR_TYPES.JSON_PARSING;
		} finally {
			// Runs on every path, releasing the connection even after an exception.
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		// The failure text is exception text, path and body joined with colons, e.g.
		// "java.net.SocketTimeoutException: ...:/sms:{...}".
		if (errorString != null) {
			logger.debug(errorString);

            resultObject = new Error(errorString, errorType, responseCode);
		}

        return resultObject;
    }

	/**
	 * Reads the whole stream as UTF-8 and joins the lines without their line breaks, e.g. "a\nb"
	 * becomes "ab"; if an IOException occurs, it returns whatever was read before it.
	 */
	public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        // An error answer without a body has no stream, which reads as an empty body.
        if (is == null)
            return sb.toString();
        BufferedReader rd;
        try {
            rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
