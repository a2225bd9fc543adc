/*
 * Manages stamp cards tied to coupons in the realtime database. resgatarCupom redeems a one-time
 * code from "cuponsUnico": it finds the code and looks up the user's cards for the same coupon
 * under "cuponsUsuario". It then adds the code's stamps to the emptiest card, spills any excess
 * into a new card, or creates the first card, and deletes the code once it is used.
 * buscarMeusCupons reads the user's cards once and then keeps a child listener on them; the two
 * shared fields hold only one such listener at a time. All results go to a DataHelper.
 */
package victor.pettengill.a4menbarber.dao;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import victor.pettengill.a4menbarber.beans.Cupom;
import victor.pettengill.a4menbarber.beans.MeuCupom;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.interfaces.DataHelper;

public class CupomDao {
    private static CupomDao instance;

    /** The live listener of the last buscarMeusCupons call and the node it follows. */
    private DatabaseReference meusCuponsReference;
    /**
     * Kept so the next buscarMeusCupons call can detach it; both fields are null until the first
     * call.
     */
    private ChildEventListener meusCuponsListener;

    public static CupomDao getInstance(){

        // The instance is created lazily, and the listener fields live on it, so every caller
        // shares them.
        if(instance == null){
            instance = new CupomDao();
        }

        return instance;
    }

    /**
     * Every failure path, from a missing code to a failed lookup or transaction, reports the same
     * "Cupom não encontrado" message.
     */
    public void resgatarCupom(final String codigo, final DataHelper helper){
       DatabaseReference reference = FirebaseDatabase.getInstance().getReference("cuponsUnico");
       // Queries at most one entry whose "codigo" equals the given code. The reply is a map keyed
       // by that entry's push key.
       reference.orderByChild("codigo").equalTo(codigo).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
           @Override
           public void onDataChange(DataSnapshot dataSnapshot) {
               // An empty result means no code matches.
               if(dataSnapshot.getValue() != null){
                   HashMap<String, Object> cuponsUnicos = (HashMap<String, Object>) dataSnapshot.getValue();
                   HashMap<String, Object> cupomUnico = null;
                   String keyCupomUnico = null;
                   // With limitToFirst(1) the loop runs once, leaving the entry's key and value in
                   // the two locals.
                   for (Map.Entry<String, Object> entry : cuponsUnicos.entrySet()) {
                       keyCupomUnico = entry.getKey();
                       cupomUnico = (HashMap<String, Object>) entry.getValue();
                   }
                   // A code entry without a "cupom" field cannot be linked to a coupon and is
                   // rejected.
                   if(cupomUnico.containsKey("cupom")){
                       final String finalKeyCupomUnico = keyCupomUnico;
                       final HashMap<String, Object> finalCupomUnico = cupomUnico;
                       // Looks up the current user's cards for the same coupon id. Several cards
                       // can exist, because stamps that overflow a full card start a new one.
                       FirebaseDatabase.getInstance().getReference("cuponsUsuario").child(Usuario.getInstance().getUid()).orderByChild("cupom").equalTo((String)cupomUnico.get("cupom")).addListenerForSingleValueEvent(new ValueEventListener() {
                           @Override
                           public void onDataChange(DataSnapshot dataSnapshot) {
                               if(dataSnapshot.getValue() != null){
                                   HashMap<String, Object> cartelas = (HashMap<String, Object>) dataSnapshot.getValue();
                                   HashMap<String, Object> menorCartela = null;
                                   String keyMenorCartela = null;
                                   // The card with the fewest stamps, so they go to one that is not full when there is one.
                                   for (Map.Entry<String, Object> entry : cartelas.entrySet()) {
                                       HashMap<String, Object> cartela = (HashMap<String, Object>) entry.getValue();
                                       // Whole numbers come back from the database as Long, hence
                                       // the long casts.
                                       if (menorCartela == null || (long) cartela.get("quantidade") < (long) menorCartela.get("quantidade")) {
                                           keyMenorCartela = entry.getKey();
                                           menorCartela = cartela;
                                       }
                                   }
                                   // The comparison below uses getQuantidadeTotal, which is read
                                   // only after getObjectData reports through dataReceived.
                                   final Cupom cupom = new Cupom((String)menorCartela.get("cupom"), null);
                                   // Copied into final locals so the nested callback can reach
                                   // them.
                                   final HashMap<String, Object> finalMapCupomUser = menorCartela;
                                   final String finalKeyCupomUser = keyMenorCartela;
                                   cupom.getObjectData(new DataHelper(){
                                       @Override
                                       public void dataReceived(Object data) {
                                           super.dataReceived(data);
                                           // The emptiest card already holds the total, so no card
                                           // has room and all of the code's stamps go to a new
                                           // card. addCartela calls no helper, hence the direct
                                           // dataReceived.
                                           if(cupom.getQuantidadeTotal() == (long) finalMapCupomUser.get("quantidade")){
                                               addCartela(finalKeyCupomUnico, Usuario.getInstance().getUid(), cupom.getUid(), (long) finalCupomUnico.get("carimbos"));
                                               helper.dataReceived(null);
                                           }
                                           else{
                                               long quantidadeAtual = (long)finalMapCupomUser.get("quantidade");
                                               long quantidadeAdicionar = (long) finalCupomUnico.get("carimbos");
                                               long quantidadeTotal = quantidadeAtual + quantidadeAdicionar;
                                               // Example: total 10, card at 7, code worth 5 gives
                                               // 12. addQuantidade adds 10 - 7 = 3 to fill the
                                               // card, and addCartela opens a new card with 12 - 10
                                               // = 2.
                                               if(quantidadeTotal > cupom.getQuantidadeTotal()){
                                                   addQuantidade(finalKeyCupomUnico, finalKeyCupomUser, helper, cupom.getQuantidadeTotal() - quantidadeAtual);
                                                   addCartela(finalKeyCupomUnico, Usuario.getInstance().getUid(), cupom.getUid(), quantidadeTotal - cupom.getQuantidadeTotal());
                                               }
                                               else {
                                                   // The stamps fit within the card, so all of them are
                                                   // added, and addQuantidade reports to the helper
                                                   // after its transaction.
                                                   addQuantidade(finalKeyCupomUnico, finalKeyCupomUser, helper, (long) finalCupomUnico.get("carimbos"));
                                               }
                                           }
                                       }

                                       @Override
                                       public void dataError(String error) {
                                           super.dataError(error);
                                           // A failure to load the coupon is reported under the
                                           // same message, and nothing has been written by this
                                           // point.
                                           helper.dataError("Cupom não encontrado");
                                       }
                                   });
                               }
                               else {
                                   // No card for this coupon exists yet, so a new one is pushed
                                   // holding the code's stamps before the coupon is loaded.
                                   DatabaseReference reference = FirebaseDatabase.getInstance().getReference("cuponsUsuario").child(Usuario.getInstance().getUid()).push();
                                   HashMap<String, Object> mapNewDatabase = new HashMap<>();
                                   mapNewDatabase.put("cupom", finalCupomUnico.get("cupom"));
                                   mapNewDatabase.put("quantidade", finalCupomUnico.get("carimbos"));
                                   mapNewDatabase.put("resgatado", false);
                                   reference.setValue(mapNewDatabase);
                                   final Cupom cupom = new Cupom();
                                   cupom.setUid((String) finalCupomUnico.get("cupom"));
                                   cupom.getObjectData(new DataHelper() {
                                       @Override
                                       public void dataReceived(Object data) {
                                           super.dataReceived(data);
                                           // Records that this user holds the coupon, under the
                                           // barbershop and coupon ids. It then deletes the used
                                           // code, so a later lookup of it finds nothing.
                                           FirebaseDatabase.getInstance().getReference("cuponsBarbearia").
                                                   child(cupom.getBarbearia().getUid()).child(cupom.getUid()).child(Usuario.getInstance().getUid()).setValue(true);
                                           FirebaseDatabase.getInstance().getReference("cuponsUnico").
                                                   child(finalKeyCupomUnico).removeValue();
                                           helper.dataReceived(null);
                                       }

                                       @Override
                                       public void dataError(String error) {
                                           super.dataError(error);
                                           helper.dataError("Cupom não encontrado");
                                       }
                                   });
                               }
                           }

                           @Override
                           public void onCancelled(DatabaseError databaseError) {
                               helper.dataError("Cupom não encontrado");
                           }
                       });
                   }
                   else{
                       helper.dataError("Cupom não encontrado");
                   }
               }
               else{
                   helper.dataError("Cupom não encontrado");
               }
           }

           @Override
           public void onCancelled(DatabaseError databaseError) {
               helper.dataError("Cupom não encontrado");
           }
       });
    }

    /**
     * Pushes a fresh, unredeemed card for the user and deletes the code. Neither write is awaited,
     * and no helper is told.
     */
    private void addCartela(String keyCupomUnico, String idUsuario, String idCupom, long quantidade){
        HashMap<String, Object> map = new HashMap<>();
        map.put("cupom", idCupom);
        map.put("quantidade", quantidade);
        map.put("resgatado", false);
        FirebaseDatabase.getInstance().getReference("cuponsUsuario").child(idUsuario).push().setValue(map);
        FirebaseDatabase.getInstance().getReference("cuponsUnico").child(keyCupomUnico).removeValue();
    }

    /**
     * Adds quantidade stamps to one of the current user's cards. On success it deletes the code
     * and calls dataReceived(null).
     */
    private void addQuantidade(final String keyCupomUnico, String keyCupomUsuario, final DataHelper helper, final long quantidade){
        // A transaction is used instead of a plain set because the count is read and raised in one
        // step. The handler may be rerun if the value changes in the meantime.
        FirebaseDatabase.getInstance().getReference("cuponsUsuario").child(Usuario.getInstance().getUid()).child(keyCupomUsuario).child("quantidade").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long quantidadeAtual = mutableData.getValue(Long.class);
                // A missing count is treated as zero.
                if (quantidadeAtual == null) {
                    mutableData.setValue(quantidade);
                } else {
                    mutableData.setValue(quantidadeAtual + quantidade);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // The code is deleted only after the stamps are committed, so a failed transaction
                // leaves it redeemable.
                if(committed && databaseError == null){
                    FirebaseDatabase.getInstance().getReference("cuponsUnico").child(keyCupomUnico).removeValue();
                    helper.dataReceived(null);
                }
                else {
                    helper.dataError("Cupom não encontrado");
                }
            }
        });
    }

    /**
     * Delivers the full card list once through dataReceived, then follows each card through
     * dataAdded, dataChanged and dataRemoved. An empty node reports "Nenhum cupom encontrado".
     */
    public void buscarMeusCupons(final DataHelper helper){
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("cuponsUsuario").child(Usuario.getInstance().getUid());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null){
                    // Each child is a card keyed by its push key, and its map goes to MeuCupom
                    // along with the helper.
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    List<MeuCupom> cupons = new ArrayList<>();
                    while(iterator.hasNext()){
                        DataSnapshot next = iterator.next();
                        cupons.add(new MeuCupom(next.getKey(), helper, (HashMap<String, Object>) next.getValue()));
                    }
                    helper.dataReceived(cupons);
                }
                else{
                    helper.dataError("Nenhum cupom encontrado");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                helper.dataError("Nenhum cupom encontrado");
            }
        });
        // Only the last call's helper follows the changes, so the listener of an earlier call is
        // removed first rather than left to repeat every event.
        if (meusCuponsListener != null) {
            meusCuponsReference.removeEventListener(meusCuponsListener);
        }
        meusCuponsReference = reference;
        // A child listener also reports every card already stored through onChildAdded, so the
        // helper receives those cards both in the list and one by one.
        meusCuponsListener = reference.addChildEventListener(new ChildEventListener(){

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                MeuCupom cupom = new MeuCupom(dataSnapshot.getKey(), helper, (HashMap<String, Object>) dataSnapshot.getValue());
                helper.dataAdded(cupom);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                MeuCupom cupom = new MeuCupom(dataSnapshot.getKey(), helper, (HashMap<String, Object>) dataSnapshot.getValue());
                helper.dataChanged(cupom);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // A removed card is built without the helper.
                MeuCupom cupom = new MeuCupom(dataSnapshot.getKey(), null, (HashMap<String, Object>) dataSnapshot.getValue());
                helper.dataRemoved(cupom);
            }

            // Moves and cancellations seen by the live listener are ignored.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
