/*
 * Groups the settings for a task list query in TaskList: one filter or an accumulated
 * comma-separated filter string, a sort field and direction, a latitude/longitude with a distance,
 * and a limit/offset page window. The three constructors differ only in which filter form they
 * set. addFilter and getFiltersList build and read the string form, and clone copies both forms.
 * The nested enums override toString to give lowercase or camelCase names instead of the constant
 * names.
 */
package ru.ralledor.android.mytask.net;

public class Param
{
    public static class TaskList
    {
        public FILTER filter;
        public SORT_BY sortBy;
        public SORT_TYPE sortType;
        public double lat;
        public double lon;
        public int distance;
        public int limit;
        public int offset;
        /**
         * Starts empty, so addFilter can append to it at once; only the constructor that takes a
         * filters string replaces it, and only the first constructor sets filter.
         */
        private String filtersList = "";

        public TaskList(FILTER filter, SORT_BY sortBy, SORT_TYPE sortType, double lat, double lon, int distance, int limit, int offset)
        {
            this.filter = filter;
            this.sortBy = sortBy;
            this.sortType = sortType;
            this.lat = lat;
            this.lon = lon;
            this.distance = distance;
            this.limit = limit;
            this.offset = offset;
        }

        /**
         * Leaves filter null and filtersList empty, so any filters come only from later addFilter
         * calls.
         */
        public TaskList(SORT_BY sortBy, SORT_TYPE sortType, double lat, double lon, int distance, int limit, int offset)
        {
            this.sortBy = sortBy;
            this.sortType = sortType;
            this.lat = lat;
            this.lon = lon;
            this.distance = distance;
            this.limit = limit;
            this.offset = offset;
        }

        /**
         * Takes a ready filter string as is; later addFilter calls append after it, with no
         * separator added in front.
         */
        public TaskList(SORT_BY sortBy, SORT_TYPE sortType, double lat, double lon, int distance, int limit, int offset, String filters)
        {
            this.sortBy = sortBy;
            this.sortType = sortType;
            this.lat = lat;
            this.lon = lon;
            this.distance = distance;
            this.limit = limit;
            this.offset = offset;
            this.filtersList = filters;
        }

        public void addFilter(FILTER f)
        {
            // Each name is followed by a comma, so adding AVAILABLE then STARTED to an empty list
            // gives "available,started,". A filter added twice is appended twice.
            filtersList += f.toString()+",";
        }

        public String getFiltersList()
        {
            return filtersList;
        }

        /**
         * Builds a new TaskList from the current field values, filter included. filtersList is a
         * String, so later addFilter() calls on either object leave the other unchanged.
         */
        @Override
        public TaskList clone()
        {
            TaskList copy = new TaskList(sortBy, sortType, lat, lon, distance, limit, offset, this.filtersList);
            copy.filter = filter;
            return copy;
        }

        /**
         * toString returns the sort field name, e.g. CREATED_DATE gives "createdAt" rather than
         * the constant name; the switch covers every constant, so the empty start value is never
         * returned.
         */
        public enum SORT_BY{DUE_DATE,DISTANCE,COST,CREATED_DATE;

            @Override
            public String toString()
            {
                String s = "";
                switch (this)
                {
                    case DUE_DATE:
                        s =  "dueDate";
                        break;
                    case DISTANCE:
                        s = "distance";
                        break;
                    case COST:
                        s =  "cost";
                        break;
                    case CREATED_DATE:
                        s =  "createdAt";
                        break;
                }
                return s;
            }
        }

        /**
         * toString gives the direction as "asc" or "desc".
         */
        public enum SORT_TYPE{ASC,DESC;

            @Override
            public String toString()
            {
                String s = "";
                switch (this)
                {
                    case ASC:
                        s =  "asc";
                        break;
                    case DESC:
                        s =  "desc";
                        break;
                }
                return s;
            }
        }

        /**
         * toString gives each status in lowercase, e.g. WAITING gives "waiting"; this is the text
         * addFilter appends.
         */
        public enum FILTER{AVAILABLE,ASSIGNED,REQUESTED,STARTED,WAITING;

            @Override
            public String toString()
            {
                String s = "";
                switch (this)
                {
                    case AVAILABLE:
                        s =  "available";
                        break;
                    case ASSIGNED:
                        s =  "assigned";
                        break;
                    case REQUESTED:
                        s =  "requested";
                        break;
                    case STARTED:
                        s =  "started";
                        break;
                    case WAITING:
                        s =  "waiting";
                        break;
                }
                return s;
            }
        }
    }
}
