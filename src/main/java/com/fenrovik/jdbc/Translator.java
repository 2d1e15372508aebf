/*
 * Supplies the driver's message texts through parameterless or String-taking static methods. Each
 * method reads the JVM default locale on every call. It returns German text when the locale equals
 * Locale.GERMANY, the Japan-branch text when it equals Locale.JAPAN, and English otherwise.
 * Nothing is cached, so changing the default locale alters later calls but not messages already
 * built. Many texts are fragments that end in ": " or a space, or start with " - " or ". ", so
 * callers can join them with values or with other texts. The main method picks a locale from its
 * argument and prints every text through reflection.
 */
package com.fenrovik.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Holds no fields and no instance state, so callers use the static methods directly. In nearly
 * every method the Japan branch returns English text, and in a few of them its wording differs
 * from the default branch.
 */
public class Translator {

	// main: java Translator lang
	// if lang is "jp", "ja", "de", or "en", then the output is printed in that language.

	public static String Permission_denied() {  // No params
		// Locale.equals compares language, country, variant and script, so only an exact de_DE
		// default selects German. A default such as de_AT or plain "de" falls through to the
		// English return at the end.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Zugriff verweigert.";
		// Matches only an exact ja_JP default; this branch returns the same English text as the
		// fallback line.
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Permission denied.";
		// Reached for every locale other than the two checked above, for example en_US or fr_FR.
		return "Permission denied.";
	}
	
	public static String To_create_an_encrypted_connection_the_server_must_be_at_least_5_0() {  // No params
		// The text keeps a trailing space in every language, so a caller that appends more detail
		// gets a separating blank without adding one.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Um eine verschlüsselte Verbindung aufzubauen muss der Server mindestens 5.0 sein. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "To create an encrypted connection the server must be at least 5.0. ";
		return "To create an encrypted connection the server must be at least 5.0. ";
	}
	public static String Failed_to_set_use_snapshot_transactions_to() {  // No params
		// Ends with ": " so the caller appends the value it tried to set; with the value true the
		// German result is "...Schnappschuss-Transaktionen auf: true".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Setzen des Attributs für Schnappschuss-Transaktionen auf: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Failed to set use of snapshot transactions to: ";
		return "Failed to set use of snapshot transactions to: ";
	}
	public static String Conversion_not_possible() {  // No params
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Konvertierung nicht möglich.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Conversion not possible.";
		return "Conversion not possible.";
	}
	public static String Socket_failed_to_deliver_any_feedback_from_server() {  // No params
		// The two English branches are worded differently: the Japan branch says "receive" while
		// the fallback says "deliver". The exact text therefore depends on which of the two
		// locales is active.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Das Socket konnte kein Feedback vom Server empfangen. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Socket failed to receive any feedback from server. ";
		return "Socket failed to deliver any feedback from server. ";
	}
	public static String Connection_lost() {  // No params
		// A short sentence with a trailing space, so it can be the first part of a longer
		// concatenated message.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Verbindung abgebrochen. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Connection lost. ";
		return "Connection lost. ";
	}
	public static String Connection_was_lost_and_reconnect_could_not_restore_the_session() {  // No params
		// The German text uses "abgebrochen … wiederhergestellt", close to the text of
		// Connection_was_lost_and_could_not_be_reestablished. Callers tell the two apart only by
		// which method they call.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Die Verbindung wurde abgebrochen und konnte nicht wiederhergestellt werden. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Connection was lost and reconnect could not restore the session. ";
		return "Connection was lost and reconnect could not restore the session. ";
	}
	public static String Failed_to_set_feedback_interval_to() {  // No params
		// Ends with ": " for the requested interval value, which the caller appends; an interval
		// of 30 yields "Failed to set feedback interval to: 30" outside Germany.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Setzen des Feedback-Intervalls auf: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Failed to set feedback interval to: ";
		return "Failed to set feedback interval to: ";
	}
	public static String Query_did_not_return_a_result_set() {  // No params
		// Trailing space in all branches, matching the other result-set texts so they can be
		// concatenated with further detail.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Der Befehl hat kein Result Set zurückgeliefert. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Query did not return a result set. ";
		return "Query did not return a result set. ";
	}
	public static String Password_is_null_connect_aborted() {  // No params
		// The text in all languages says the password was not specified, regardless of the method
		// name.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Passwort nicht angegeben, Verbindungsversuch abgebrochen. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Password was not specified, connect aborted. ";
		return "Password was not specified, connect aborted. ";
	}
	public static String Unknown_host_name() {  // No params
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Unbekannter Hostname. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Unknown host name. ";
		return "Unknown host name. ";
	}
	public static String Worker_connection_needs_token() {  // No params
		// The parameter name worker_token appears untranslated in the German text as well, so the
		// caller sees the same key in every language.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Eine untergeordnete Verbindung benötigt einen gültigen worker_token Parameter. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "A worker connection needs a valid worker_token parameter. ";
		return "A worker connection needs a valid worker_token parameter. ";
	}
	public static String Server_returned_unknow_type_of_result() {  // No params
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Der Server hat einen unbekannten Ergebnistyp zurückgeliefert. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Server returned unknown type of result. ";
		return "Server returned unknown type of result. ";
	}
	public static String No_operations_allowed_on_this_connection_because_it_was_already_closed() {  // No params
		// Returned as a full sentence with a trailing space; no value is expected after it.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Es sind keine Operationen auf dieser Verbindung möglich weil diese schon beendet wurde. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "No operations allowed on this connection because it was already closed. ";
		return "No operations allowed on this connection because it was already closed. ";
	}
	public static String Failed_to_read_from_server() {  // No params
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Lesen einer Nachricht vom Server. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Failed to read from server. ";
		return "Failed to read from server. ";
	}
	public static String Failed_to_set_autocommit_mode_to() {  // No params
		// Ends with ": " for the requested autocommit value; appending "false" gives "Fehler beim
		// Setzen des Autocommit-Modus auf: false" under de_DE.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Setzen des Autocommit-Modus auf: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Failed to set autocommit mode to: ";
		return "Failed to set autocommit mode to: ";
	}
	public static String Updatable_result_sets() {  // No params
		// The German branch keeps the English term "Updatable Resultsets" rather than translating
		// it.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Updatable Resultsets. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Updatable result sets. ";
		return "Updatable result sets. ";
	}
	public static String No_such_catalog() {  // No params
		// The missing catalog name is appended by the caller after ": "; with catalog "X" the
		// English result is "No such catalog: X".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Dieser Katalog existiert nicht: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "No such catalog: ";
		return "No such catalog: ";
	}
	public static String Queueing_system_not_supported() {  // No params
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Queueing-System wird nicht unterstützt. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Queueing system not supported. ";
		return "Queueing system not supported. ";
	}
	public static String Invalid_process_number() {  // No params
		// A sentence with a trailing space, ready to be followed by the offending number or
		// further text.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Ungültige Prozess-Nummer. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Invalid process number. ";
		return "Invalid process number. ";
	}
	public static String Sytax_error_missing_column_description_for_col() {  // No params
		// One of a family of column-description texts, each ending in ": " so the caller appends
		// the column identifier; column "c1" gives "Syntax error, missing column description for
		// column: c1".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Syntax Fehler, es fehlt die Spaltenbeschreibung für die Spalte: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Syntax error, missing column description for column: ";
		return "Syntax error, missing column description for column: ";
	}
	public static String No_column_name_found_for_column() {  // No params
		// Same ": " convention as the other column texts; the column name or position follows
		// directly.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kein Spaltenname gefunden für Spalte: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "No column name found for column: ";
		return "No column name found for column: ";
	}
	public static String To_many_parantheses_describing_datatype_for_col() {  // No params
		// Parenthesis-count text for a column's data type; the column follows after ": ".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Zu viele Klammern in der Datentyp-Beschreibung für die Spalte: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Too many parentheses describing data type for column: ";
		return "Too many parentheses describing data type for column: ";
	}
	public static String Error_found_counting_parantheses_in_datatype_description_for_col() {  // No params
		// Companion to the text above for a mismatched parenthesis count; also expects the column
		// after ": ".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Anzahl an Klammern aus der Datentyp-Beschreibung der Spalte nicht korrekt: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Number of parentheses in data type description for column invalid: ";
		return "Number of parentheses in data type description for column invalid: ";
	}
	public static String No_datataype_found_for_column() {  // No params
		// Ends with ": " so the column lacking a type can be appended.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kein Datentyp gefunden für Spalte: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "No data type found for column: ";
		return "No data type found for column: ";
	}
	public static String Invalid_column_description_for_col() {  // No params
		// Ends with ": " like the other column texts; Too_many_words_found is worded to follow
		// such a text.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Ungültige Spaltenbeschreibung für Spalte: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Invalid column description for column: ";
		return "Invalid column description for column: ";
	}
	public static String Too_many_words_found() {  // No params
		// Starts with ". " so it can follow a text that lacks a closing period. For example,
		// "Invalid column description for column: c1" plus this text gives "... column: c1. Too
		// many words found. ".
		if (Locale.getDefault().equals(Locale.GERMANY)) return ". Zu viele Wörter gefunden. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return ". Too many words found. ";
		return ". Too many words found. ";
	}
	public static String Loader_replay_not_supported() {  // No params
		// Sentence with trailing space, no value expected.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Loader-Replay nicht unterstützt. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Loader replay not supported. ";
		return "Loader replay not supported. ";
	}
	public static String Name_of_initially_opened_schema() {  // No params
		// Worded as a description of a setting rather than an error, and it has no trailing space,
		// unlike most neighbouring texts.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Name des Schemas, das ursprünglich geöffnet wurde.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Name of initially opened schema.";
		return "Name of initially opened schema.";
	}
	public static String Set_to_1_to_activate_logging() {  // No params
		// Describes a setting; the value 1 in the text belongs to the message, not a parameter.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Auf 1 setzen, um das Loggen zu aktivieren. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Set to 1 to activate logging. ";
		return "Set to 1 to activate logging. ";
	}
	public static String Default_fetch_size() {  // No params
		// Descriptive text for a setting, ending with ". " like the error sentences.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Voreingestellte Fetch-Size. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Default fetch size. ";
		return "Default fetch size. ";
	}
	public static String Auto_commit_0_disabled_1_enabled() {  // No params
		// The numbers 0 and 1 in the text are literal parts of the description in both languages.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Auto-Commit: 0 ausgeschaltet, 1 eingeschaltet. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Auto commit: 0 disabled, 1 enabled. ";
		return "Auto commit: 0 disabled, 1 enabled. ";
	}
	public static String Connection_was_lost_and_could_not_be_reestablished() {  // No params
		// Close in meaning to Connection_was_lost_and_reconnect_could_not_restore_the_session, but
		// the English texts differ, so each call site keeps its own wording.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Die Verbindung ist abgebrochen und konnte nicht wiederhergestellt werden. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Connection was lost and could not be reestablished. ";
		return "Connection was lost and could not be reestablished. ";
	}
	public static String Statement_returned_resultset() {  // No params
		// The German text uses "Ergebnis-Tabelle" here while Query_did_not_return_a_result_set
		// uses "Result Set"; both terms are returned as written.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Der Befehlt hat eine Ergebnis-Tabelle zurückgeliefert. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Statement returned resultset. ";
		return "Statement returned resultset. ";
	}
	public static String Query_did_not_return_a_result() {  // No params
		// Only the German branch has a trailing space, so appending detail gives a blank only
		// under de_DE.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Der Befehl hat keine Ergebnis-Tabelle zurückgeliefert. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Query did not return a result.";
		return "Query did not return a result.";
	}
	public static String Query_returned_more_than_one_result() {  // No params
		// Sentence with trailing space in all three branches.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Der Befehl hat mehr als eine Ergebnis-Tabelle zurückgeliefert. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Query returned more than one result. ";
		return "Query returned more than one result. ";
	}
	public static String Query_returned_update_count() {  // No params
		// Sentence with trailing space; the update count itself is not part of the text.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Der Befehl hat einen Update Count zurückgeliefert. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Query returned update count. ";
		return "Query returned update count. ";
	}
	public static String Cannot_handle_datatype() {  // No params
		// Ends with ": " for the data type name the caller appends.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kann den Datentyp nicht verwenden: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Cannot handle data type: ";
		return "Cannot handle data type: ";
	}
	public static String Datatype_not_supported_in() {  // No params
		// Ends with "in " so the caller completes the sentence with the place where the type is
		// not supported; "X" gives "Data type not supported in X".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Datentyp nicht unterstützt in ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Data type not supported in ";
		return "Data type not supported in ";
	}
	public static String Conversion_form() {  // No params
		// Returns only the start of a sentence; the caller completes it with the source type and
		// the rest of the phrase.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Konvertierung von ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Conversion from ";
		return "Conversion from ";
	}
	public static String Access_rule_violation() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Zugriffsverletzung. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Access rule violation. ";
		return "Access rule violation. ";
	}
	public static String Accessed_null_value() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Zugriff auf Null-Wert. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Accessed null value. ";
		return "Accessed null value. ";
	}
	public static String type_error() {  // No params
		// Has no trailing separator, so it can be joined with illegal_type_code, which begins with
		// a space. type_error() + illegal_type_code() + "7" gives "type error illegal type code:
		// 7".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Typfehler";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "type error";
		return "type error";
	}
	public static String illegal_type_code() {  // No params
		// The leading space lets it follow another text directly, and the closing ": " leaves room
		// for the code value.
		if (Locale.getDefault().equals(Locale.GERMANY)) return " ungültiger Typ-Code: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return " illegal type code: ";
		return " illegal type code: ";
	}
	public static String Connect_failed() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Verbindung fehlgeschlagen. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Connect failed. ";
		return "Connect failed. ";
	}
	public static String Connection_refused() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Verbindung abgelehnt. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Connection refused. ";
		return "Connection refused. ";
	}
	public static String invalid_datetime_format() {
		// Starts with " - " so it reads as a qualifier after a preceding text; "type error" plus
		// this returns "type error - invalid datetime format".
		if (Locale.getDefault().equals(Locale.GERMANY)) return " - ungültiges Datum/Zeit-Format";
		if (Locale.getDefault().equals(Locale.JAPAN)) return " - invalid datetime format";
		return " - invalid datetime format";
	}
	public static String string_data_right_truncation() {
		// Same " - " qualifier convention as the datetime text; the German wording is "String
		// Daten, rechts gekürzt".
		if (Locale.getDefault().equals(Locale.GERMANY)) return " - String Daten, rechts gekürzt";
		if (Locale.getDefault().equals(Locale.JAPAN)) return " - string data, right truncation";
		return " - string data, right truncation";
	}
	public static String numeric_value_out_of_range() {
		// " - " qualifier for a numeric range problem, to be appended after a leading text.
		if (Locale.getDefault().equals(Locale.GERMANY)) return " - numerischer Wert außerhalb des Gültigkeitsbereichs";
		if (Locale.getDefault().equals(Locale.JAPAN)) return " - numeric value out of range";
		return " - numeric value out of range";
	}
	public static String most_specific_type_mismatch() {
		// Last of the " - " qualifier texts; it is appended after another message in the same way.
		if (Locale.getDefault().equals(Locale.GERMANY)) return " - Fehlanpassung des am besten passenden Typs";
		if (Locale.getDefault().equals(Locale.JAPAN)) return " - most specific type mismatch";
		return " - most specific type mismatch";
	}
	public static String Cannot_create_logfile_at_this_location() {  // No params
		// Sentence with trailing space; no path is included.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kann an dieser Stelle keine Log-Datei anlegen. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Cannot create log file at this location. ";
		return "Cannot create log file at this location. ";
	}
	public static String Opening_log_failed() {  // No params
		// Ends with ": " so the failure reason or path follows.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Öffnen der Log-Datei: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Opening log failed: ";
		return "Opening log failed: ";
	}
	public static String Error_writing_log() {  // No params
		// Ends with ": " for the underlying error text.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Loggen: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error writing log: ";
		return "Error writing log: ";
	}
	public static String QueueServer_Dependency_Exception() {  // No params
		// The German branch translates only the final word and keeps "QueueServer Dependency" in
		// English.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "QueueServer Dependency Fehler";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "QueueServer Dependency Exception";
		return "QueueServer Dependency Exception";
	}
	public static String user_locale_not_recognized() {  // No params
		// Sentence with trailing space; the locale value is not part of the text.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Vom Benutzer angegebene Locale wurde nicht erkannt. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "User locale not recognized. ";
		return "User locale not recognized. ";
	}
	public static String Failed_to_get_types_info_from_server() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Typen-Informationen konnten vom Server nicht abgefragt werden. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Failed to get types info from server. ";
		return "Failed to get types info from server. ";
	}
	public static String Expected_2nd_resultset_unavailable() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Erwartete zweite Ergebnis-Tabelle nicht vorhanden. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Expected second resultset unavailable. ";
		return "Expected second resultset unavailable. ";
	}
	public static String Unsupported_attribute() {  // No params
		// Ends with ": " for the attribute name appended by the caller.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Nicht unterstütztes Attribut: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Unsupported attribute: ";
		return "Unsupported attribute: ";
	}
	public static String Unsupported_type_of_attribute_value_for_attribute() {  // No params
		// Ends with ": " so the attribute name follows; the German text shortens it to "type for
		// attribute".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Nicht unterstützter Typ für Attribut: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Unsupported type of attribute value for attribute: ";
		return "Unsupported type of attribute value for attribute: ";
	}
	public static String End_of_input_stream() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Ende des Eingabe-Streams. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "End of input stream. ";
		return "End of input stream. ";
	}
	public static String Attribute_type_mismatch() {  // No params
		// Ends with ": " for the attribute name.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Typ passt nicht zum Attribut: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Attribute type mismatch: ";
		return "Attribute type mismatch: ";
	}
	public static String Null_valued_attribute() {  // No params
		// Ends with ": " for the attribute name.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Null-Wert Attribut: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Null-valued attribute: ";
		return "Null-valued attribute: ";
	}
	public static String Numeric_value_too_big_for_bigdecimal() {  // No params
		// No trailing space, unlike most sentences here, so appended text follows the period
		// directly.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Numerischer Wert zu groß für bigdecimal.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Numeric value too big for bigdecimal.";
		return "Numeric value too big for bigdecimal.";
	}
	public static String Error_fetching_lines_from_server() {  // No params
		// The fallback branch returns "Error while reading data." while the Japan branch returns
		// "Error fetching lines from server.", so English output differs by locale.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Lesen von Zeilen vom Server. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error fetching lines from server. ";
		return "Error while reading data. ";
	}
	public static String Column_name() {  // No params
		// Has no punctuation, so a caller joins it with a name and not_found using its own spaces;
		// "Column name" + " x " + "not found" gives "Column name x not found".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Spaltenname";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Column name";
		return "Column name";
	}
	public static String not_found() {  // No params
		// Lowercase with no punctuation, so it works as the tail of a sentence built by the
		// caller.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "nicht gefunden";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "not found";
		return "not found";
	}
	public static String SQLException_while_processing() {  // No params
		// Ends with ": " for the text being processed.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "SQLException während der Verarbeitung: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "SQLException while processing: ";
		return "SQLException while processing: ";
	}
	public static String Rowcount_out_of_bounds() {  // No params
		// Ends with ": " for the out-of-range row count.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Rowcount außerhalb des Gültigkeitsbereichs: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Rowcount out of bounds: ";
		return "Rowcount out of bounds: ";
	}
	public static String not_supported_checksum_on_rowcount() {  // No params
		// Starts in lowercase, so it can follow a preceding text.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "nicht unterstützt: Checksumme auf Rowcount";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "not supported: checksum on rowcount";
		return "not supported: checksum on rowcount";
	}
	public static String Driver_URL_can_t_be_null() {  // No params
		// Null and empty URLs get separate texts; this one is for a null URL.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "URL des Treibers darf nicht Null sein. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Driver URL can't be null. ";
		return "Driver URL can't be null. ";
	}
	public static String Driver_URL_can_t_be_an_empty_string() {  // No params
		// The companion text for a URL that is present but has length zero.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "URL des Treibers darf nicht leer sein. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Driver URL can't be an empty string. ";
		return "Driver URL can't be an empty string. ";
	}
	public static String No_info_available() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Keine Informationen vorhanden. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "No info available. ";
		return "No info available. ";
	}
	public static String Cannot_parse_option() {  // No params
		// Ends with ": " for the option text that failed to parse.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kann die Option nicht parsen: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Cannot parse option: ";
		return "Cannot parse option: ";
	}
	public static String Connection_does_not_exist() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Verbindung existiert nicht. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Connection does not exist. ";
		return "Connection does not exist. ";
	}
	public static String Loader_exception() {  // No params
		// No punctuation, so callers can append their own detail.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Loader-Ausnahme";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Loader exception";
		return "Loader exception";
	}
	public static String Query_returned_no_results() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Anfrage gab kein Ergebnis zurück. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Query returned no results. ";
		return "Query returned no results. ";
	}
	public static String Feature_not_supported() {  // No params
		// No punctuation; the feature name may follow from the caller.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Feature nicht unterstützt";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Feature not supported";
		return "Feature not supported";
	}
	public static String Cannot_write_null_column() {  // No params
		// Ends with "!" and no space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kann in Null-Spalte nicht schreiben!";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Cannot write null column!";
		return "Cannot write null column!";
	}
	public static String Cannot_read_null_column() {  // No params
		// Read-side counterpart of Cannot_write_null_column with the same punctuation.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kann aus Null-Spalte nicht lesen!";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Cannot read null column!";
		return "Cannot read null column!";
	}
	public static String QueueServer_Policy_Exception() {  // No params
		// The German text translates "Policy Exception" while keeping "QueueServer".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "QueueServer-Richtlinien-Ausnahme";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "QueueServer Policy Exception";
		return "QueueServer Policy Exception";
	}
	public static String QueueServer_exception() {  // No params
		// Ends with a period and no space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "QueueServer-Ausnahme.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "QueueServer exception.";
		return "QueueServer exception.";
	}
	public static String Current_server_node_is() {  // No params
		// Ends with a space and no punctuation, so the caller appends the node identifier; node
		// "n1" gives "Current server node is n1".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Derzeitiger Server-Knoten ist ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Current server node is ";
		return "Current server node is ";
	}
	public static String Error_reading_cluster_string_form_the_file() {  // No params
		// The text names a connection string although the method name says cluster string; ": " is
		// followed by the file name.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Lesen des Connection Strings aus der Datei: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error reading connection string from file: ";
		return "Error reading connection string from file: ";
	}
	public static String Error_reading_cluster_information() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Lesen der Cluster Infos. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error reading cluster information. ";
		return "Error reading cluster information. ";
	}
	public static String Invalid_character_in_cluster_string() {  // No params
		// No trailing space; the character itself is not included.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Ungültiges Zeichen im Connection String.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Invalid character in connection string.";
		return "Invalid character in connection string.";
	}
	public static String Error_interpreting_the_cluster_string() {  // No params
		// Sentence without trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Interpretieren des Connection Strings.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error interpreting connection string.";
		return "Error interpreting connection string.";
	}
	public static String A_range_must_be_between_numbers() {  // No params
		// The text says a range must consist of numbers, whatever the method name says.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Es sind nur Zahlen-Bereiche erlaubt.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "A range must consist of numbers.";
		return "A range must consist of numbers.";
	}
	public static String A_range_must_begin_with_the_smaller_number() {  // No params
		// Refers to a range written with the larger bound first, for example 5..3.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Ein Bereich muss mit der kleineren Zahl beginnen.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "A range must begin with the smaller number.";
		return "A range must begin with the smaller number.";
	}
	public static String Error_parsing_a_range_in_the_cluster_string() {  // No params
		// German has no trailing space while the other two branches have one.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Parsen eines Bereichs im Connection String.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error parsing a range in the connection string. ";
		return "Error parsing a range in the connection string. ";
	}
	public static String Cartesian_product_hosts_ports_found() {  // No params
		// Text names hosts*ports literally in every language.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Kartesisches Produkt Hosts*Ports gefunden.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Cartesian product hosts*ports found.";
		return "Cartesian product hosts*ports found.";
	}
	public static String Error_reading_the_hosts_form_cluster_string() {  // No params
		// Sentence with trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler beim Lesen der Hosts aus dem Connection String. ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error reading the hosts from connection string. ";
		return "Error reading the hosts from connection string. ";
	}
	public static String A_port_was_that_cannot_be_assigned_to_any_host() {  // No params
		// The texts are returned exactly as written for each branch.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Ein Port wurde gefunden, dem kein Host zugeordnet werden kann.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "A port was that cannot be assigned to any host.";
		return "A port was that cannot be assigned to any host.";
	}
	public static String Server_response_timeout_exceded() {  // No params
		// Sentence without trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Der Timeout für die Server-Antwort wurde überschritten.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Server response timeout exceeded.";
		return "Server response timeout exceeded.";
	}
	public static String Not_connected() {  // No params
		// German text for the not-connected state.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Nicht verbunden.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Not conneced.";
		return "Not connected.";
	}
	public static String Error_in_connection_string_no_valid_hosts() {  // No params
		// Two sentences in one string, with no trailing space.
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Fehler im Connection String. Keine gültigen Hosts.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Error in connection string. No valid hosts.";
		return "Error in connection string. No valid hosts.";
	}
	public static String Illegal_value_for_port_found_in_the_connection_string() {  // No params
		// Ends with ": " for the rejected port value; "abc" gives "Illegal value for port found in
		// the connection string: abc".
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Unerlaubter Wert für Port im Connection String gefunden: ";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Illegal value for port found in the connection string: ";
		return "Illegal value for port found in the connection string: ";
	}
	/**
	 * Both arguments are concatenated as given, so a null message or sql appears as the word
	 * "null". message "Connect failed. " and sql "SELECT 1" give "Connect failed.  while executing
	 * 'SELECT 1'".
	 */
	public static String MESSAGE_while_executing_SQL(String message, String sql) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return message + " beim Ausführen von '" + sql + "'";
		if (Locale.getDefault().equals(Locale.JAPAN)) return message + " while executing '" + sql + "'";
		return message + " while executing '" + sql + "'"; 
	}
	/**
	 * No value is included; the text only states the version mismatch.
	 */
	public static String WrongProtocolNumber() {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Falsche Protokoll-Version.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Wrong protocol version.";
		return "Wrong protocol version.";
	}
	/**
	 * No value is included; UseCookie is the method that carries the cookie text.
	 */
	public static String WrongCookieRecieved() {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Falsches Cookie erhalten.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Wrong cookie received.";
		return "Wrong cookie received.";
	}
	/**
	 * German places sfile mid-sentence while English appends it, so each branch splices the
	 * argument at its own position.
	 */
	public static String UploadFileFrom(String sfile) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Datei " + sfile + "hochladen";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Upload file from " + sfile;
		return "Upload file from " + sfile;
	}
	/**
	 * Both languages put sfile inside the sentence before the "(append)" qualifier.
	 */
	public static String DownloadToFile_Append(String sfile) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "In Datei " + sfile + " herunterladen (hinzufügen)";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Download to file " + sfile + " (append)";
		return "Download to file " + sfile + " (append)";
	}
	/**
	 * Same layout as DownloadToFile_Append with the qualifier "(replace)".
	 */
	public static String DownloadToFile_Replace(String sfile) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "In Datei " + sfile + " herunterladen (ersetzen)";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Download to file " + sfile + " (replace)";
		return "Download to file " + sfile + " (replace)";
	}
	public static String ThreadFromImportExportHasNotBeenFinished() {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Import- / Export-Thread wurde nicht beendet.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Thread from import / export has not been finished.";
		return "Thread from import / export has not been finished.";
	}
	/**
	 * The cookie value is appended verbatim after ": ".
	 */
	public static String UseCookie(String cookie) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Verwende Cookie: " + cookie;
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Use cookie: " + cookie;
		return "Use cookie: " + cookie;
	}
	/**
	 * The filename is wrapped in single quotes in all branches; a null filename yields "File
	 * 'null'".
	 */
	public static String File(String filename) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Datei '" + filename + "'";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "File '" + filename + "'";
		return "File '" + filename + "'";
	}
	/**
	 * The SQL argument sits inside the sentence, between "for" and "failed".
	 */
	public static String Connect_for_SQL_failed(String SQL) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Verbindung für " + SQL + " fehlgeschlagen.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Connection for " + SQL + " failed.";
		return "Connection for " + SQL + " failed.";
	}
	/**
	 * Sentence without trailing space.
	 */
	public static String UnsupportedSQLCommand() {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Nicht unterstützter SQL-Befehl.";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Unsupported SQL Command.";
		return "Unsupported SQL Command.";
	}
	/**
	 * The sql text is appended verbatim after ": ".
	 */
	public static String Execute_SQL(String sql) {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "SQL ausführen: " + sql;
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Execute SQL: " + sql;
		return "Execute SQL: " + sql;
	}

	/**
	 * Multi-line usage text built with \n. The second line is indented three spaces, and the
	 * string ends with a newline, so println prints a blank line after it.
	 */
	public static String UsageHttpPushTool() {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Benutzung: HttpPushTool <dburl> <dbbenutzer> <dbpass> <import_statement>\n   Zu <dburl> wird 'jdbc:exa:' automatisch vorangestellt.\n";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Usage: HttpPushTool <dburl> <dbuser> <dbpass> <import_statement>\n   To <dburl>, the string 'jdbc:exa:' is prepended implicitly.\n";
		return "Usage: HttpPushTool <dburl> <dbuser> <dbpass> <import_statement>\n   To <dburl>, the string 'jdbc:exa:' is prepended implicitly.\n";
	}
	/**
	 * Single usage line ending in \n, so println leaves a blank line after it.
	 */
	public static String UsageHttpPullTool() {
		if (Locale.getDefault().equals(Locale.GERMANY)) return "Benutzung: HttpPullTool <listen-port> <Name der Datei zum hoch oder herunterladen> <Name unter der die Datei von Außen erreichbar sein wird>\n";
		if (Locale.getDefault().equals(Locale.JAPAN)) return "Usage: HttpPullTool <listen-port> <name of the file to up or download> <name used to address the file from external>\n";
		return "Usage: HttpPullTool <listen-port> <name of the file to up or download> <name used to address the file from external>\n";
	}

	// prints every message of this class in the chosen language (German by default)
	public static void main(String[] args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// German is set before the arguments are read, so running with no argument or with an
		// unrecognised one prints German.
		Locale.setDefault(Locale.GERMANY);
		// Only the first argument is inspected; any further arguments are ignored.
		if  (args.length > 0) { 
			// equalsIgnoreCase accepts "DE", "de" and other letter cases.
			if (args[0].equalsIgnoreCase("de")) {
				Locale.setDefault(Locale.GERMANY);
			} else if (args[0].equalsIgnoreCase("jp") || args[0].equalsIgnoreCase("ja")) {
				// Both "jp" and "ja" select the Japan locale.
				Locale.setDefault(Locale.JAPAN);
			} else if (args[0].equalsIgnoreCase("en")) {
				// Locale.US equals neither GERMANY nor JAPAN, so every method takes its final
				// return.
				Locale.setDefault(Locale.US);
			}
		}
		// getMethods returns public methods, including those inherited from Object, in no
		// specified order, so the printed order may vary between JVMs.
		Method[] methods = Translator.class.getMethods();
		for (int i=0;i<methods.length;i++) {
			// Holds the method currently being printed.
			Method qq = methods[i];
			// The declaring-class test drops inherited methods such as toString, and skipping main
			// keeps the loop from invoking itself.
			if (qq.getDeclaringClass() == Translator.class && !qq.getName().equals("main")) {
				try {
					// One slot per declared parameter; parameterless methods get an empty array.
					Object[] params = new Object[qq.getParameterTypes().length];
				    // Fills every parameter slot before invoking the method.
				    for (int u=0;u<params.length;u++) {
				    	// All declared parameters here are String, so a single space fits each.
				    	// Execute_SQL then prints "SQL ausführen:  " with two trailing spaces
				    	// under de_DE.
				    	params[u] = " ";
				    }
				    // A null receiver is valid because every invoked method is static; the
				    // returned String is printed as one line.
				    System.out.println(qq.invoke(null, params));
				} catch (Throwable e) {
					// Reports which method failed and continues the loop, so one failing method
					// does not stop the rest from printing.
					System.err.println("Error while trying to invoke " + qq.getName());
					e.printStackTrace();
				}
			}
		}
	}
}
